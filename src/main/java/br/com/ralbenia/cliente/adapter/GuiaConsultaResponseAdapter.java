/*
 * Binds a paged list of providers to a ListView. Each row shows name, specialties, practice areas,
 * service groups, notes, an urgency icon, a favorite star, qualification icons and addresses. Rows
 * are recycled through a RecordHolder kept in the root view's tag. Listeners are created once per
 * inflated row and read the provider from their view's tag at click time, so every bind must reset
 * those tags. setData adds or replaces pages and records the page. When the last row is bound,
 * getView asks IGuiaConsultaResponseCaller for the next page until setFinal marks that row as the
 * end.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.GuiaConsultaResponseEntity;

import java.util.Iterator;
import java.util.List;

public class GuiaConsultaResponseAdapter extends ArrayAdapter<GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador> {

    private int mTipoGuia;
    private Context mContext;
    private List<GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador> mData;
    private LayoutInflater mInflater;
    private IGuiaConsultaResponseCaller mCaller;
    /**
     * Holds the last page passed to setData; getView requests page + 1 from it. Null until setData
     * receives a page.
     */
    private GuiaConsultaResponseEntity.Page mPage;
    /**
     * When false the favorite star is hidden. This is set only when a row is inflated, which still
     * holds because the value is fixed for the adapter.
     */
    private boolean dental = false;

    public GuiaConsultaResponseAdapter(Context context, int tipoGuia,
                                       List<GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador> data,
                                       boolean filtroDental,
                                       IGuiaConsultaResponseCaller caller) {

        // ArrayAdapter gets the same list, but getCount and getItem are overridden to read mData
        // directly, so both agree as mData grows.
        super(context, R.layout.layout_list_guia_consulta_response,data);
        mData = data;
        mCaller = caller;
        mContext = context;
        mTipoGuia = tipoGuia;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dental = filtroDental;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador entity =
                getItem(position);
        RecordHolder holder = null;

        // Inflation and listener setup happen only for a fresh row. A recycled row reuses its
        // holder, and its listeners stay valid because they look up the entity through tags that
        // are set again below.
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_list_guia_consulta_response, parent, false);
            holder = new RecordHolder();
            holder.cardPrestador = view.findViewById(R.id.card_prestador);
            holder.llTodos = view.findViewById(R.id.ll_todos);
            holder.ll_todo_guia_consulta = view.findViewById(R.id.ll_todo_guia_consulta);
            holder.rlTitulo = view.findViewById(R.id.rl_titulo);
            holder.llCampos = view.findViewById(R.id.ll_campos);
            holder.clCampos = view.findViewById(R.id.cl_campos);
            holder.progressBar = view.findViewById(R.id.progress_bar);
            holder.nome = view.findViewById(R.id.txt_nome);
            holder.llEspecialidade = view.findViewById(R.id.ll_especialidades);
            holder.especialidade = view.findViewById(R.id.txt_especialidades);
            holder.lblEspecialidade = view.findViewById(R.id.txt_lbl_especialidades);
            holder.llAreaAtuacao = view.findViewById(R.id.ll_area_atuacao);
            holder.areaAtuacao = view.findViewById(R.id.txt_area_atuacao);
            holder.lblAreaAtuacao = view.findViewById(R.id.txt_lbl_area_atuacao);
            holder.containerQualificacao = view.findViewById(R.id.ll_qualificacao);
            holder.llEnderecos = view.findViewById(R.id.ll_enderecos);
            holder.llServicos = view.findViewById(R.id.ll_servicos);
            holder.lblServicos = view.findViewById(R.id.txt_lbl_servicos);
            holder.servicos = view.findViewById(R.id.txt_servicos);
            holder.img_urg_emergencia = view.findViewById(R.id.img_urg_emergencia);
            holder.llObservacao = view.findViewById(R.id.ll_observacao);
            holder.observacao = view.findViewById(R.id.txt_observacao);
            holder.imageFavorito = view.findViewById(R.id.image_favorito);
            holder.rlTitulo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador data =
                            (GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador) v.getTag();
                    if (data != null) mCaller.onClick(data);
                }
            });
            if (!dental) holder.imageFavorito.setVisibility(View.GONE);
            holder.llCampos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador data =
                            (GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador) v.getTag();
                    if (data != null) mCaller.onClick(data);
                }
            });
            holder.imageFavorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador data =
                            (GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador) v.getTag();
                    // Sets "N" when the flag is "S" in any case; anything else, including null,
                    // becomes "S".
                    if (data != null) {
                        // Optimistic toggle of the flag before the server call. The star icon
                        // changes only on success. A null flag is not "S", as at bind time.
                        if ("S".equalsIgnoreCase(data.prestador.favorito))
                            data.prestador.favorito = "N";
                        else
                            data.prestador.favorito = "S";
                    }
                    mCaller.onClickFavorito(data, new IGuiaConsultaResponseCaller.IGuiaConsultaReturnCaller() {
                        @Override
                        public void onReturnFavorito(boolean isSucess) {
                            if (isSucess) {
                                // A row recycled for another provider meanwhile keeps its star;
                                // this provider's next bind reads the flag.
                                if (v.getTag() != data) return;
                                if (data.prestador.favorito.equalsIgnoreCase("S"))
                                    ((ImageView) v).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_action_star_on));
                                else
                                    ((ImageView) v).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_action_star_off));
                            } else {
                                if (data.prestador.favorito.equalsIgnoreCase("S"))
                                    data.prestador.favorito = "N";
                                else
                                    data.prestador.favorito = "S";
                            }
                        }
                    });

                }
            });
            holder.lblEspecialidade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first argument picks the section whose full list is requested: 1
                    // specialties, 2 practice areas, 3 service groups.
                    mCaller.onClickVerTodos(1,(GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador) v.getTag());
                }
            });
            holder.lblAreaAtuacao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCaller.onClickVerTodos(2,(GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador) v.getTag());
                }
            });
            holder.lblServicos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCaller.onClickVerTodos(3,(GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador) v.getTag());
                }
            });
            view.setTag(holder);
        } else {
            holder = (RecordHolder) view.getTag();
        }
        // Unlike the other listeners, this one is created again on every bind. It behaves the same
        // way, reading the entity from the tag set just below.
        holder.clCampos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador data =
                        (GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador) v.getTag();
                if (data != null) mCaller.onClick(data);
            }
        });
        // Each bind must reset these tags, or a recycled row's listeners would act on the provider
        // it showed before.
        holder.clCampos.setTag(entity);
        holder.cardPrestador.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.rlTitulo.setTag(entity);
        holder.llCampos.setTag(entity);
        holder.imageFavorito.setTag(entity);
        holder.ll_todo_guia_consulta.setTag(entity);
        holder.nome.setText(entity.prestador.nomePrestador);
        // A null or empty formatted text hides the whole section; the label stays clickable
        // through its tag.
        holder.llEspecialidade.setVisibility(TextUtils.isEmpty(entity.prestador.especialidadesFormatadas) ? View.GONE : View.VISIBLE);
        holder.especialidade.setText(entity.prestador.especialidadesFormatadas);
        holder.lblEspecialidade.setTag(entity);
        holder.llAreaAtuacao.setVisibility(TextUtils.isEmpty(entity.prestador.areaAtuacaoFormatada) ? View.GONE : View.VISIBLE);
        holder.areaAtuacao.setText(entity.prestador.areaAtuacaoFormatada);
        holder.lblAreaAtuacao.setTag(entity);
        holder.llServicos.setVisibility(TextUtils.isEmpty(entity.prestador.gruposServicoFormatados) ? View.GONE : View.VISIBLE);
        holder.servicos.setText(entity.prestador.gruposServicoFormatados);
        holder.lblServicos.setTag(entity);
        holder.llObservacao.setVisibility(TextUtils.isEmpty(entity.prestador.observacao) ? View.GONE : View.VISIBLE);
        holder.observacao.setText(TextUtils.isEmpty(entity.prestador.observacao) ? "" : entity.prestador.observacao);
        // The icon appears only for flags whose iconeUrgenciaEmergencia equals "S", ignoring case;
        // null flags or an empty value hide it.
        if (entity.prestador.flags != null && !TextUtils.isEmpty(entity.prestador.flags.iconeUrgenciaEmergencia) &&
                entity.prestador.flags.iconeUrgenciaEmergencia.equalsIgnoreCase("S")) {
            holder.img_urg_emergencia.setVisibility(View.VISIBLE);
        } else {
            holder.img_urg_emergencia.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(entity.prestador.favorito) && entity.prestador.favorito.equalsIgnoreCase("S")) {
            holder.imageFavorito.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_action_star_on));
        } else {
            holder.imageFavorito.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_action_star_off));
        }

        // Both helpers clear their container first, so a recycled row does not keep children left
        // from the provider it showed before.
        createListQualificacao(mContext, entity.prestador.qualificacoes, holder.containerQualificacao);
        createListEndereco(entity.prestador.enderecos, holder.llEnderecos);
        // Last row of a list that is not finished: shows the spinner and requests mPage.page + 1.
        // This fires on each bind of that row, not once per page. Without a page from an earlier
        // setData (a null page, or the constructor's list) there is no next page to ask for.
        if (position + 1 == mData.size() && !entity.progressEnd && mPage != null) {
            holder.progressBar.setVisibility(View.VISIBLE);
            mCaller.newPage(mPage.page + 1);
        } else {
            holder.progressBar.setVisibility(View.GONE);

        }


        return view;
    }

    /**
     * Null data does nothing. With a page: if both mData and page.total are empty, the list is
     * filled; if total is zero or more, data is appended; a negative total replaces the list. In
     * the first two cases, fewer than 20 new rows marks the last row as final, so no more pages
     * are requested. For example, 12 new rows after 20 gives 32 rows, and row 31 becomes final. A
     * null page replaces the list and keeps the old mPage.
     */
    public void setData(GuiaConsultaResponseEntity.Page page,
                        List<GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador> data) {
        if (data != null) {
            if (page != null) {
                mPage = page;
                if (mData != null && mData.size() == 0 && page.total==0) {
                    mData.clear();
                    mData.addAll(data);
                    // No refresh here because notifyDataSetChanged runs below for every non-null
                    // data.
                    if (data.size()<20) setFinal(false);
                } else if ((page.total >= 0)) {
                    mData.addAll(data);
                    if (data.size()<20) setFinal(false);
                } else {
                    mData.clear();
                    mData.addAll(data);
                }
            } else {
                mData.clear();
                mData.addAll(data);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; it is stored
     * as the root view's tag at inflation.
     */
    static class RecordHolder {
        private CardView cardPrestador;
        public LinearLayout llTodos;
        public LinearLayout ll_todo_guia_consulta;
        public RelativeLayout rlTitulo;
        public LinearLayout llCampos;
        public RelativeLayout clCampos;
        public ProgressBar progressBar;
        public TextView nome;
        public LinearLayout llEspecialidade;
        public TextView especialidade;
        public TextView lblEspecialidade;
        public LinearLayout llAreaAtuacao;
        public TextView areaAtuacao;
        public TextView lblAreaAtuacao;
        public LinearLayout containerQualificacao;
        public LinearLayout llEnderecos;
        public LinearLayout llServicos;
        public TextView lblServicos;
        public TextView servicos;
        public ImageView img_urg_emergencia;
        public LinearLayout llObservacao;
        public TextView observacao;
        public ImageView imageFavorito;
    }

    /**
     * Static, so it takes a context for the inflater. It adds one icon row per qualification in
     * list order. A tipo that matches none of the names, compared ignoring case, keeps the
     * layout's default image. A null or empty list hides the container.
     */
    public static void createListQualificacao(Context mContext, List<GuiaConsultaResponseEntity.Qualificacoes> list, LinearLayout llQualificacao) {
        llQualificacao.removeAllViews();
        if (list != null && list.size() > 0) {
            llQualificacao.setVisibility(View.VISIBLE);
            int i = 0;
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            GuiaConsultaResponseEntity.Qualificacoes qualificacao;
            for (i = 0; i < list.size(); i++) {
                qualificacao = list.get(i);
                LinearLayout convertView = (LinearLayout) mInflater.inflate(R.layout.layout_qualificacao, null, false);
                ImageView imgQualificacao = convertView.findViewById(R.id.img_qualificacao);
                if (qualificacao.tipo.equalsIgnoreCase("icone_programa_acreditacao")) {
                    imgQualificacao.setImageResource(R.drawable.ic_qualificacao_a);
                } else if (qualificacao.tipo.equalsIgnoreCase("icone_doutorado_posdoutorado")) {
                    imgQualificacao.setImageResource(R.drawable.ic_qualificacao_d);
                } else if (qualificacao.tipo.equalsIgnoreCase("icone_especialista")) {
                    imgQualificacao.setImageResource(R.drawable.ic_qualificacao_e);
                } else if (qualificacao.tipo.equalsIgnoreCase("icone_certificacao_entidades")) {
                    imgQualificacao.setImageResource(R.drawable.ic_qualificacao_g);
                } else if (qualificacao.tipo.equalsIgnoreCase("icone_certificacao_iso")) {
                    imgQualificacao.setImageResource(R.drawable.ic_qualificacao_i);
                } else if (qualificacao.tipo.equalsIgnoreCase("icone_comunicacao_eventos")) {
                    imgQualificacao.setImageResource(R.drawable.ic_qualificacao_n);
                } else if (qualificacao.tipo.equalsIgnoreCase("icone_pos_graducao")) {
                    imgQualificacao.setImageResource(R.drawable.ic_qualificacao_p);
                } else if (qualificacao.tipo.equalsIgnoreCase("icone_qualidade_monitorada")) {
                    imgQualificacao.setImageResource(R.drawable.ic_qualificacao_q);
                } else if (qualificacao.tipo.equalsIgnoreCase("icone_residencia")) {
                    imgQualificacao.setImageResource(R.drawable.ic_qualificacao_r);
                } else if (qualificacao.tipo.equalsIgnoreCase("icone_mestrado")) {
                    imgQualificacao.setImageResource(R.drawable.ic_qualificacao_m);
                }
                llQualificacao.addView(convertView);

            }
        } else {
            llQualificacao.setVisibility(View.GONE);
        }
    }

    public static String getTelefones(List<GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador.Prestador.Enderecos.Telefone> telefones) {
        // A null or empty list gives the empty string.
        String telefone = "";
        if (telefones != null) {
            // Only the first phone number is shown
            Iterator<GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador.Prestador.Enderecos.Telefone> iterator =
                    telefones.iterator();
            if (iterator.hasNext()) {
                GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador.Prestador.Enderecos.Telefone fone = iterator.next();
                telefone += fone.numero;
            }
        }
        return telefone;
    }

    /**
     * Joins in list order with ", ", so ["a", "b"] gives "a, b". A separator is added only after
     * the text so far is non-empty, so ["", "b"] gives "b". A null list gives "".
     */
    public static String getEmail(List<String> emails) {
        String email = "";
        if (emails != null) {
            for (String mail :
                    emails) {
                email += TextUtils.isEmpty(email) ? "" : ", ";
                email += mail;
            }
        }
        return email;
    }

    /**
     * Adds one row per address, showing "bairro - city name / state code" and the first number
     * from fonesWhatsApp. A null or empty list hides the container.
     */
    private void createListEndereco(List<GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador.Prestador.Enderecos> enderecos, LinearLayout llEndereco) {
        llEndereco.removeAllViews();
        if (enderecos != null && enderecos.size() > 0) {
            llEndereco.setVisibility(View.VISIBLE);
            int i = 0;
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            GuiaConsultaResponseEntity.Data.GuiaMedicoPrestador.Prestador.Enderecos endereco;
            for (i = 0; i < enderecos.size(); i++) {
                endereco = enderecos.get(i);
                LinearLayout convertView = (LinearLayout) mInflater.inflate(R.layout.layout_value, null, false);
                TextView localidade = convertView.findViewById(R.id.txt_endereco);
                TextView telefone = convertView.findViewById(R.id.txt_telefone);
                localidade.setText(endereco.bairro + " - " + endereco.cidade.nmCidade + " / " + endereco.cidade.sgUF);
                telefone.setText(getTelefones(endereco.fonesWhatsApp));
                llEndereco.addView(convertView);
            }
        } else {
            llEndereco.setVisibility(View.GONE);
        }
    }

    /**
     * Sets progressEnd on the current last row so getView stops requesting pages there; an empty
     * or null list is left alone. Passing true also refreshes the list.
     */
    public void setFinal(boolean criaView) {
        if (mData != null && mData.size() > 0) {
            mData.get(mData.size()-1).progressEnd = true;
            if (criaView)  notifyDataSetChanged();
        }
    }
}
