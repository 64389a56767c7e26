/*
 * Wraps a prebuilt Dialog in a platform DialogFragment. newInstance stores the dialog after
 * clearing its own cancel and dismiss listeners, onCreateDialog hands it to the fragment, and
 * onCancel passes cancellation on to the optional listener.
 */
package app.support.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Используемый Play фрагмент диалога вариации {@link SupportDialogFragment}.
 */
public class WrappedDialogFragment extends DialogFragment {
	private Dialog dialog;
	private OnCancelListener cancelListener;
	private Dialog defaultDialog;

	public static WrappedDialogFragment newInstance(Dialog dialog, OnCancelListener cancelListener) {
		WrappedDialogFragment retval = new WrappedDialogFragment();
		// Сохранить аргументы.
		dialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
		// The dialog's own listeners are cleared so that callers hear of cancellation only through
		// the fragment's onCancel.
		dialog.setOnCancelListener(null);
		dialog.setOnDismissListener(null);

		retval.dialog = dialog;
		if (cancelListener != null) retval.cancelListener = cancelListener;
		return retval;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// With no stored dialog, as when the system recreates the fragment through its no-argument
		// constructor, it stops showing as a dialog and returns one cached empty AlertDialog.
		if (dialog == null) {
			// Диалог для вывода не задан: показать пустой диалог вместо него.
			setShowsDialog(false);
			if (defaultDialog == null) {
				defaultDialog = 
						new AlertDialog.Builder(Preconditions.checkNotNull(getActivity())).create();
			}
			return defaultDialog;
		}
		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}
}
