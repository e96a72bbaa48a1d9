/*
 * Abstract fragment base that adds only the loadView method every subclass must implement.
 */
package br.com.ralbenia.cliente.layout;

import androidx.fragment.app.Fragment;

public abstract class LoadFragment extends Fragment {

	public abstract void loadView();

}
