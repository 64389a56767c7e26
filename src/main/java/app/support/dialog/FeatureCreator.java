package app.support.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;

import app.parcel.ParcelReader;

/** 
 * Создатель, создающий {@link Feature} из {@link Parcel}.
 */
public final class FeatureCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		// Fields are read until the object's end position, and unknown ids are skipped. Absent
		// fields keep their defaults: a null name, 0 and -1.
		int end = ParcelReader.validateObjectHeader(parcel);
		String name = null;
		int intValue = 0;
		long longValue = -1L;
		while (parcel.dataPosition() < end) {
			int header = ParcelReader.readHeader(parcel);
			switch (ParcelReader.getFieldId(header)) {
				case 1:
					name = ParcelReader.readString(parcel, header);
					break;
				case 2:
					intValue = ParcelReader.readInt(parcel, header);
					break;
				case 3:
					longValue = ParcelReader.readLong(parcel, header);
					break;
				default:
					ParcelReader.skipField(parcel, header);
					break;
			}
		}
		// Checks that reading stopped exactly at the object's end.
		ParcelReader.ensureAtEnd(parcel, end);
		return new Feature(name, intValue, longValue);
	}

	@Override
	public final Object[] newArray(int n) {
		return new Feature[n];
	}
}
