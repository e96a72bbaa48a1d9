package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.SelecaoDependenteResponseEntity;

import java.util.List;

/**
 * Lists the beneficiaries the server offers as the patient of a telemedicine consultation; a tap
 * on a row hands it to the caller.
 */
public class SelecaoCarteiraAdapterTelemedicina extends ArrayAdapter<SelecaoDependenteResponseEntity.Data> {

    private ISelecaoCarteiraTelemedicinaCaller mCaller;
    private LayoutInflater mInflater;
    private List<SelecaoDependenteResponseEntity.Data> mData;

    /**
     * telaId (2200 to 2202) is the caller's screen; the rows are the same for the three.
     */
    public SelecaoCarteiraAdapterTelemedicina(Context context, List<SelecaoDependenteResponseEntity.Data> data, int telaId, ISelecaoCarteiraTelemedicinaCaller caller) {
        super(context, R.layout.layout_list_selecao_carteira_telemedicina, data);
        this.mData = data;
        this.mCaller = caller;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_list_selecao_carteira_telemedicina, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelecaoDependenteResponseEntity.Data carteira = (SelecaoDependenteResponseEntity.Data) view.getTag(R.id.tv_nome);
                    if (carteira != null && mCaller != null)
                        mCaller.onClick(carteira);
                }
            });
        }

        SelecaoDependenteResponseEntity.Data data = getItem(position);
        view.setTag(R.id.tv_nome, data);
        ((TextView) view.findViewById(R.id.tv_nome)).setText(data.nome);
        ((TextView) view.findViewById(R.id.tv_carteira)).setText(data.carteira);
        return view;
    }

    /**
     * A null list is ignored; the list handed to super is refilled in place.
     */
    public void setData(List<SelecaoDependenteResponseEntity.Data> lista) {
        if (lista != null) {
            mData.clear();
            mData.addAll(lista);
            notifyDataSetChanged();
        }
    }
}
