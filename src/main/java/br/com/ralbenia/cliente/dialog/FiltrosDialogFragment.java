package br.com.ralbenia.cliente.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Filter dialog of the doctor guide; GuiaMedicoFragment only declares a field of this type.
 */
public class FiltrosDialogFragment extends DialogFragment {
}
