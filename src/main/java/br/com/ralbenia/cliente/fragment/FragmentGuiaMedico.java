/*
 * Declares, as protected fields, the search-form views and the Globals reference that a subclass
 * binds and reads. It has no methods or layout of its own, so each field stays null until a
 * subclass assigns it.
 */
package br.com.ralbenia.cliente.fragment;

import android.widget.Switch;

import androidx.fragment.app.Fragment;

import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.layout.ButtonCustom;
import br.com.ralbenia.cliente.layout.EditTextCustom;

/**
 * Base of the doctor-guide search form: the fields GuiaMedicoFragment fills and reads.
 */
public abstract class FragmentGuiaMedico extends Fragment {

    protected Globals mGlobals;

    protected EditTextCustom mEdtNomeMedico;
    protected EditTextCustom mEdtEstado;
    protected EditTextCustom mEdtCidade;
    protected EditTextCustom mEdtBairro;
    protected EditTextCustom mEdtPlano;
    protected EditTextCustom mEdtEspecialidade;
    protected EditTextCustom mEdtRecursos;
    protected EditTextCustom mEdtRede;
    protected Switch mChkUrgencia;
    protected ButtonCustom mBtnBuscar;
}
