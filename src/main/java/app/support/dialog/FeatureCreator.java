/*
 * Rebuilds a Feature from a Parcel written in the SafeParcel field format. It reads field headers
 * up to the object's end, keeps the name, int and long values by field id, and skips unknown ids.
 */
package app.support.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** 
 * Создатель, создающий {@link Feature} из {@link Parcel}.
 */
public final class FeatureCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		String name = null;
		int intValue = 0;
		// These defaults apply when a field is absent: a null name, 0 for the int and -1 for the
		// long.
		long longValue = -1L;
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
				case 1:
					name = SafeParcelReader.createString(parcel, header);
					break;
				case 2:
					intValue = SafeParcelReader.readInt(parcel, header);
					break;
				case 3:
					longValue = SafeParcelReader.readLong(parcel, header);
					break;
				default:
					SafeParcelReader.skipUnknownField(parcel, header);
					break;
			}
		}
		// Fails if reading stopped anywhere other than the declared end of the object.
		SafeParcelReader.ensureAtEnd(parcel, end);
		return new Feature(name, intValue, longValue);
	}

	@Override
	public final Object[] newArray(int n) {
		return new Feature[n];
	}
}
