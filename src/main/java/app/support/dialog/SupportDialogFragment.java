package app.support.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Фрагмент диалога из библиотеки совместимости {@link DialogFragment}, показывающий заранее
 * заданный диалог.
 * <p/>
 * Чтобы использовать этот класс, просто вызовите
 * {@link #newInstance SupportDialogFragment.newInstance()} вместо конструктора,
 * а потом сделайте то же, что и для {@code DialogFragment}.
 */
public class SupportDialogFragment extends DialogFragment {
	private Dialog dialog;
	private DialogInterface.OnCancelListener cancelListener;
	private Dialog defaultDialog;

	/**
	 * Создает новый экземпляр диалогового фрагмента.
	 *
	 * @param dialog контрольный диалог вывода через {@link #onCreateDialog}
	 * @param cancelListener обработчик событий для вызова, когда пользователь отменит диалоговое окно
	 * @return Новый SupportDialogFragment
	 */
	public static SupportDialogFragment newInstance(Dialog dialog, 
			DialogInterface.OnCancelListener cancelListener) {
		// Throws on a null dialog. Listeners already set on the dialog are dropped, so
		// cancellation reaches the caller only through cancelListener via onCancel.
		SupportDialogFragment retval = new SupportDialogFragment();
		dialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
		dialog.setOnCancelListener(null);
		dialog.setOnDismissListener(null);
		// The caller's Dialog object itself is kept and later returned from onCreateDialog.
		retval.dialog = dialog;
		if (cancelListener != null) retval.cancelListener = cancelListener;
		return retval;
	}

	/**
	 * Возвращает диалог, созданный при вызове {@link #newInstance(Dialog,
	 * DialogInterface.OnCancelListener) newInstance()}, или стандартный диалог {@link AlertDialog.Builder},
	 * если не был указан никакой диалог.
	 *
	 * @param savedInstanceState Сохраненное состояние
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// dialog stays null when the fragment is made without newInstance, for example when the
		// framework recreates it through the no-argument constructor.
		if (dialog == null) {
			// Диалог для вывода не задан: показать пустой диалог вместо него.
			setShowsDialog(false);
			// The empty fallback is built once per instance and returned again on later calls.
			if (defaultDialog == null) {
				defaultDialog =
						new AlertDialog.Builder(Preconditions.checkNotNull(getActivity())).create();
			}
			return defaultDialog;
		}
		return dialog;
	}

	/**
	 * Вызывает "show" диалогового окна
	 *
	 * @param manager Вызывающий диспетчер фрагмента
	 * @param tag Вызывающий тег
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
	}
}
