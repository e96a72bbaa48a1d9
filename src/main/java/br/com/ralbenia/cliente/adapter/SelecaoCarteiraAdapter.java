/*
 * Shows a list of beneficiaries, one row each, and for each row picks the action controls to show
 * based on a screen id. Taps on those controls go to an ISelecaoCarteiraCaller. getView inflates a
 * row once, keeps its views in a RecordHolder stored as the row's tag, and attaches click
 * listeners that read the beneficiary from the clicked view's tag. Because of that, every bind
 * must tag the controls again with the current item. The screen id chosen at construction decides
 * between a two-button bar and a single action area, and a beneficiary whose servicesToHide
 * matches that id shows a message instead of any action.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.BeneficiarioEntity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.LoginEntity;

import java.util.List;

public class SelecaoCarteiraAdapter extends ArrayAdapter<BeneficiarioEntity> {

    /**
     * Receives taps: the first button and the single action area call onClick with two nulls, and
     * the second button calls onClickCompartilhar.
     */
    private ISelecaoCarteiraCaller mCaller;

    private Context mContext;
    private LayoutInflater mInflater;
    private List<BeneficiarioEntity> mData;
    /**
     * Label for the single action area, and also for the first button on the virtual card screen.
     */
    private String mDescricaoBotao;
    /**
     * Screen id compared against the DrawerLayoutEntity ids, and also matched against each
     * beneficiary's servicesToHide ids.
     */
    private int mTelaId;

    public SelecaoCarteiraAdapter(Context context, List<BeneficiarioEntity> data, String descricaoBotao, int telaId, ISelecaoCarteiraCaller caller) {
        super(context, R.layout.layout_list_selecao_carteira, data);
        this.mData = data;
        this.mCaller = caller;
        this.mContext = context;
        this.mDescricaoBotao = descricaoBotao;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mTelaId = telaId;
    }

    @Override
    public int getCount() {
        // Counts this adapter's own list rather than asking the superclass.
        return mData.size();
    }

    @Override
    public BeneficiarioEntity getItem(int position) {
        BeneficiarioEntity returnValue = null;

        if (mData != null) {
            // A position outside the list throws from List.get instead of returning null.
            returnValue = mData.get(position);
        }

        return returnValue;
    }

    /**
     * Reuses the cached views when a recycled row is passed in, then rebinds every view that can
     * differ between beneficiaries, so no state carries over from the row's previous item.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RecordHolder holder = null;

        BeneficiarioEntity data = getItem(position);


        /**
         * Verifica se está sendo reutilizável algum layout.
         */
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_list_selecao_carteira, parent, false);

            holder = new RecordHolder();

            holder.tv_nome = view.findViewById(R.id.tv_nome);
            holder.tv_tipo = view.findViewById(R.id.tv_status);
            holder.cl_tipo = view.findViewById(R.id.cl_status);
            holder.tv_tipo_plano = view.findViewById(R.id.tv_tipo_plano);
            holder.tv_carteira = view.findViewById(R.id.tv_carteira);
            holder.tv_message = view.findViewById(R.id.tv_message);

            holder.cl_buttons = view.findViewById(R.id.cl_buttons);
            holder.btn_action_one = view.findViewById(R.id.btn_action_one);
            holder.btn_action_two = view.findViewById(R.id.btn_action_two);
            holder.cl_action = view.findViewById(R.id.cl_action);
            holder.tv_action = view.findViewById(R.id.tv_action);

            // Listeners are attached only when a row is first inflated, and they read the
            // beneficiary from the tag when tapped. A recycled row therefore acts on whichever
            // item the latest bind tagged it with.
            holder.cl_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BeneficiarioEntity beneficiario = (BeneficiarioEntity) view.getTag();

                    if (beneficiario != null) {
                        mCaller.onClick(beneficiario, null, null);
                    }
                }
            });

            holder.btn_action_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BeneficiarioEntity beneficiario = (BeneficiarioEntity) view.getTag();

                    if (beneficiario != null) {
                        mCaller.onClick(beneficiario, null, null);
                    }
                }
            });

            holder.btn_action_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BeneficiarioEntity beneficiario = (BeneficiarioEntity) view.getTag();

                    if (beneficiario != null) {
                        mCaller.onClickCompartilhar(beneficiario);
                    }
                }
            });

            // Keeps the holder so the else branch can get the cached views back when this row is
            // passed in again as a recycled view.
            view.setTag(holder);

            /**
             * Armazena os layouts para permitir reutilização.
             */
        } else {
            holder = (RecordHolder) view.getTag();
        }

        // Each branch sets the visibility of both containers, which also undoes the hiding done by
        // the message branch below if this row last showed a beneficiary with a message.
        if (mTelaId == DrawerLayoutEntity.ID_AGENDAMENTO) {
            holder.btn_action_one.setText(mContext.getString(R.string.minhas_consultas));
            holder.btn_action_two.setText(mContext.getString(R.string.nova_consulta));
            holder.cl_buttons.setVisibility(View.VISIBLE);
            holder.cl_action.setVisibility(View.GONE);
        } else if (mTelaId == DrawerLayoutEntity.ID_AUTORIZACOES_E_SOLICITACAO) {
            holder.btn_action_one.setText(mContext.getString(R.string.minhas_solicitacoes));
            holder.btn_action_two.setText(mContext.getString(R.string.nova_solicitacao));
            holder.cl_buttons.setVisibility(View.VISIBLE);
            holder.cl_action.setVisibility(View.GONE);
        } else if (mTelaId == DrawerLayoutEntity.ID_CARTEIRA_VIRTUAL) {
            // The second button is the caller's only way to share the card (onClickCompartilhar).
            holder.btn_action_one.setText(mDescricaoBotao);
            holder.btn_action_two.setText(mContext.getString(R.string.compartilhar));
            holder.cl_buttons.setVisibility(View.VISIBLE);
            holder.cl_action.setVisibility(View.GONE);
        } else {
            // Any screen id other than the three above shows only the single action area, labelled
            // with mDescricaoBotao.
            holder.cl_buttons.setVisibility(View.GONE);
            holder.cl_action.setVisibility(View.VISIBLE);
        }

        // Tagging again on every bind is what lets the listeners set up at inflation report the
        // current beneficiary.
        holder.btn_action_one.setTag(data);
        holder.btn_action_two.setTag(data);
        holder.cl_action.setTag(data);

        // The label is set even when its container is hidden.
        holder.tv_action.setText(mDescricaoBotao);

        setText(holder.tv_nome, data.nome);
        setText(holder.tv_tipo_plano, data.plano);
        setText(holder.tv_carteira, data.carteira);
        // titular sets the label, colour and badge background together: true gives the titular
        // text with the secondary colour and background, false gives dependente with the primary
        // ones.
        setText(holder.tv_tipo, mContext.getString(data.titular ? R.string.titular : R.string.dependente));

        holder.tv_tipo.setTextColor(mContext.getResources().getColor(data.titular ? R.color.color_secondary : R.color.color_primary));
        holder.cl_tipo.setBackgroundResource(data.titular ? R.drawable.background_status_secundary : R.drawable.background_status_primary);

        // Runs after the visibility choice above, so a matching message overrides it and hides
        // both action containers.
        String message = getServiceToHide(mTelaId, data.servicesToHide);

        if (!TextUtils.isEmpty(message)) {
            holder.cl_action.setVisibility(View.GONE);
            holder.cl_buttons.setVisibility(View.GONE);
            holder.tv_message.setText(message);
            holder.tv_message.setVisibility(View.VISIBLE);
        } else {
            holder.tv_message.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Hiding the view on null or empty text keeps a recycled row from showing stale text.
     */
    private void setText(TextView textview, String text) {
        if (!TextUtils.isEmpty(text)) {
            textview.setText(text);
            textview.setVisibility(View.VISIBLE);
        } else {
            textview.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the message of the first entry whose id equals the screen id, or null if the list is
     * null, empty or has no match. For example, with entries of ids 3 and 5 and telaId 5, it
     * returns the second entry's message.
     */
    private String getServiceToHide(int telaId, List<LoginEntity.Dependentes.ServicesToHide> services) {
        if (services != null && services.size() > 0) {
            for (LoginEntity.Dependentes.ServicesToHide item : services) {
                if (item.id == telaId) {
                    return item.message;
                }
            }
        }

        return null;
    }

    /**
     * Cache of one row's views, filled once when the row is inflated.
     */
    static class RecordHolder {

        public TextView tv_nome;
        public TextView tv_tipo;
        public TextView tv_tipo_plano;
        public TextView tv_carteira;
        public TextView tv_message;

        public Button btn_action_one;
        public Button btn_action_two;
        public ConstraintLayout cl_action;
        public ConstraintLayout cl_buttons;
        public ConstraintLayout cl_tipo;
        public TextView tv_action;

    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the new items are copied into
     * the existing list before notifying, so getCount and getItem see them.
     */
    public void setData(List<BeneficiarioEntity> lista) {
        if (lista != null) {
            mData.clear();
            mData.addAll(lista);
            notifyDataSetChanged();
        }
    }
}
