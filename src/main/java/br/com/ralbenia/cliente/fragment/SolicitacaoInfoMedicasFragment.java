/*
 * Runs the medical-information step of an authorization request: the user enters a doctor name and
 * an observation, may pick a specialty in an embedded guide fragment, and attaches files from the
 * camera, the gallery or as PDFs. The host activity owns the request and the attachment list. Each
 * add or removal goes through the activity, and the adapter is then refilled from the list the
 * activity returns. Next is enabled only from the activity's attachment check. Tapping it sends
 * the fields to the activity, and the callback either advances the pager or re-enables the form.
 * loadView restores earlier values each time the step is shown.
 */
package br.com.ralbenia.cliente.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.SolicitacaoAutorizacaoActivity;
import br.com.ralbenia.cliente.adapter.AnexoProgressRecyclerViewAdapter;
import br.com.ralbenia.cliente.dialog.BottomSheetDuplaEscolhaDialog;
import br.com.ralbenia.cliente.dialog.BottomSheetListDialog;
import br.com.ralbenia.cliente.entity.GuiaMedicoEntity;
import br.com.ralbenia.cliente.entity.SolicitacaoAutorizacaoEntity;
import br.com.ralbenia.cliente.helper.FileUtilsHelper;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.KeyboardHelper;
import br.com.ralbenia.cliente.helper.PickerFile;
import br.com.ralbenia.cliente.helper.ShowWarningMessage;
import br.com.ralbenia.cliente.helper.TakePicture;
import br.com.ralbenia.cliente.helper.Validacao;
import br.com.ralbenia.cliente.layout.ButtonCustom;
import br.com.ralbenia.cliente.layout.EditTextCustom;
import br.com.ralbenia.cliente.layout.LoadFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SolicitacaoInfoMedicasFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SolicitacaoInfoMedicasFragment extends LoadFragment implements BottomSheetListDialog.IBottomSheetListDialogCaller,
        GuiaMedicoFragment.IGuiaMedicoFragment, AnexoProgressRecyclerViewAdapter.IAnexoProgressCaller {
    /**
     * Host activity, cast in onCreateView before init runs; init, getEnableButton and every
     * attachment change dereference it.
     */
    private SolicitacaoAutorizacaoActivity mActivity;

    private BottomSheetListDialog mListDialog;
    private RecyclerView mRvAnexo;
    private LinearLayout mLlAnexar;
    private AnexoProgressRecyclerViewAdapter mAdapterAnexo;
    private EditTextCustom mEdtNomeMedico;
    private EditTextCustom mEdtObservacao;
    private ButtonCustom mBtnProximo;
    /**
     * Supplies the specialty field; it is created and added in init but only configured and filled
     * in loadView.
     */
    private GuiaMedicoFragment mGuiaFragment;

    /**
     * Created lazily on first use and then kept, so the same instance that launched the picker or
     * camera is the one read back in onActivityResult.
     */
    private PickerFile mPickerFile;
    private TakePicture mTakePicture;

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * These values match the order in which openDialogList adds its options (camera, gallery
     * image, PDF), and inicializaAnexar matches the chosen option against them.
     */
    private static final int FOTOGRAFAR = 0;
    private static final int ANEXAR_IMAGEM = 1;
    private static final int ANEXAR_PDF = 2;
    private static final int CANCELAR = 3;
    private NestedScrollView mNScrollView;

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    public SolicitacaoInfoMedicasFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SolicitacaoInfoMedicasFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static SolicitacaoInfoMedicasFragment newInstance(String param1, String param2) {
        SolicitacaoInfoMedicasFragment fragment = new SolicitacaoInfoMedicasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_solicitacao_info_medicas, container, false);
        // Must be assigned before init, because init adds the guide fragment through this activity
        // and checks its attachments straight away.
        mActivity = (SolicitacaoAutorizacaoActivity) getActivity();
        init(view);
        return view;
    }

    private void init(View view) {
        mGuiaFragment = GuiaMedicoFragment.newInstance(false, false, true);
        final FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        // The guide fragment goes through the activity's fragment manager into a container inside
        // this layout. The commit is asynchronous, so its views exist only after the transaction
        // runs.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.ll_guia_medico_info, mGuiaFragment);
        fragmentTransaction.commitAllowingStateLoss();
        mEdtNomeMedico = view.findViewById(R.id.edt_nome_medico);
        mEdtObservacao = view.findViewById(R.id.edt_observacao);
        mLlAnexar = view.findViewById(R.id.ll_anexo);
        mLlAnexar.setTag(true);
        mLlAnexar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity decides whether another attachment still fits under its count
                // limit; past the limit, a notice replaces the options list. If permissions are
                // missing, checkPermission requests them and nothing opens until a later tap.
                if(mActivity.validaLimiteAnexos()) {
                    if (checkPermission()) {
                        openDialogList();
                    }
                }else{
                    final BottomSheetDuplaEscolhaDialog dialog = BottomSheetDuplaEscolhaDialog
                            .newInstance(getString(R.string.atencao),
                                    getString(R.string.numero_maximos_de_arquivos_anexados),
                                    getString(R.string.ok_), null, true);
                    dialog.show(mActivity.getSupportFragmentManager(), "bottomSheetDuplaEscolha");
                }
            }
        });

        mBtnProximo = view.findViewById(R.id.btn_proximo);
        // The initial state depends only on whether the activity already holds attachments.
        mBtnProximo.setEnabled(getEnableButton());
        mBtnProximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button and both fields are disabled before the call so the step cannot be
                // sent twice while the activity works; the callback decides what follows.
                if(mActivity != null) {
                    KeyboardHelper.hideKeyboardNew(mActivity, mEdtNomeMedico);
                    mBtnProximo.setEnabled(false);
                    mEdtNomeMedico.setEnableDown(false);
                    mEdtObservacao.setEnableDown(false);

                    mActivity.atualizaInformacoesMedicas(mEdtNomeMedico.getText(),
                            mGuiaFragment.getEspecialidadeText(), mEdtObservacao.getText(),
                            new IAtualizarInformacoesMedicas() {
                        @Override
                        public void onResponse(boolean sucess) {
                            // On success the pager moves on. On failure the button and fields are
                            // enabled again so the user can retry.
                            if(sucess) {
                                //Next View Pager
                                mActivity.moveNextViewPager();
                            }else{
                                mBtnProximo.setEnabled(true);
                                mEdtNomeMedico.setEnable(true);
                                mEdtObservacao.setEnable(true);
                            }
                        }
                    });
                }
            }
        });

        mRvAnexo = view.findViewById(R.id.rv_anexos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRvAnexo.setLayoutManager(layoutManager);
        // Starts with an empty list; the activity's list is pushed in with setData after each add
        // or removal and in loadView.
        mAdapterAnexo = new AnexoProgressRecyclerViewAdapter(mActivity, new ArrayList<AnexoProgressRecyclerViewAdapter.Holder>(), this);
        mRvAnexo.setAdapter(mAdapterAnexo);
        mRvAnexo.setVisibility(View.VISIBLE);

        mNScrollView = view.findViewById(R.id.n_scrollview);
    }

    /**
     * Doctor name, specialty and observation do not affect this; only the activity's isAnexos
     * result does.
     */
    private boolean getEnableButton() {
        return mActivity.isAnexos();
    }

    @Override
    public void loadView() {
        mGuiaFragment.setGuiaMedicoCaller(this);
        mGuiaFragment.setEspecialidadeLabel(getString(R.string.especialidade), getString(R.string._opcional_));
        mGuiaFragment.setEspecialidadeHint(getString(R.string.selecione_especialidade));

        SolicitacaoAutorizacaoEntity.Request solicitacao = mActivity.getSolicitacaoAutorizacao();
        if(solicitacao != null){
            mEdtNomeMedico.setText(solicitacao.medico);
            mGuiaFragment.getEditText(GuiaMedicoFragment.TAG_ESPECIALIDADES).setText(solicitacao.especialidade);
            mEdtObservacao.setText(solicitacao.observacao);
            if(mActivity.isAnexos()) {
                mAdapterAnexo.setData(mActivity.getListFiles());
            }
        }

        if(mBtnProximo != null) {
            mBtnProximo.setEnabled(getEnableButton());
        }
    }

    @Override
    public void onCreatedView() {

    }

    private void openDialogList(){
        // The option texts, their icons and the constants FOTOGRAFAR, ANEXAR_IMAGEM and ANEXAR_PDF
        // must stay in the same order for the chosen option to map to the right action.
        mListDialog = BottomSheetListDialog
                .newInstance(getString(R.string.anexar_arquivo),
                        getString(R.string.inclua_arquivos_necesarios_solicitacao));

        final ArrayList<String> opcoes = new ArrayList<>();
        opcoes.add(getString(R.string.fotografar_documento));
        opcoes.add(getString(R.string.imagem_galeria));
        opcoes.add(getString(R.string.pdf_arquivo));

        mListDialog.setListOpcoes(opcoes);
        final ArrayList<Integer> icones = new ArrayList<>();
        icones.add(R.drawable.vd_camera);
        icones.add(R.drawable.vd_image);
        icones.add(R.drawable.vd_anexar_documento);
        mListDialog.setListIcones(icones);
        mListDialog.setCaller(this);

        mListDialog.showDialog(getActivity().getSupportFragmentManager(), "bottomSheetList");
    }

    @Override
    public void onClick(int opcao, String nome) {
        inicializaAnexar(opcao);
    }

    private boolean checkPermission(){
        String[] perms;
        // From Android 11 (API level 30) only camera permission is asked for; older versions also
        // ask for write access to external storage. Missing permissions are requested with code 98
        // and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            perms = new String[]{Manifest.permission.CAMERA};
        } else{
            perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        if (!Globals.checkPermission(mActivity, perms)) {
            Globals.requestPermissions(mActivity, perms, 98);
            return false;
        }
        return true;
    }

    private void inicializaAnexar(int opcao){
        if (mActivity != null) {
            // Gallery and PDF share one PickerFile and differ only in the MIME filter. Any other
            // value, such as CANCELAR, matches no case and does nothing.
            switch (opcao) {
                case FOTOGRAFAR:
                    if (mTakePicture == null) mTakePicture = new TakePicture(mActivity);
                    mTakePicture.dispatchTakePictureIntent(this);
                    break;

                case ANEXAR_IMAGEM:
                    if (mPickerFile == null) mPickerFile = new PickerFile(mActivity);
                    mPickerFile.pickerFileIntent(this, "image/*");
                    break;

                case ANEXAR_PDF:
                    if (mPickerFile == null) mPickerFile = new PickerFile(mActivity);
                    mPickerFile.pickerFileIntent(this, "application/pdf");
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1: photo taken with the camera, 2: file picked from storage
        if (requestCode == TakePicture.REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            if(mTakePicture != null && !TextUtils.isEmpty(mTakePicture.getPhotoPath()) && !TextUtils.isEmpty(mTakePicture.getPhotoName())) {
                // The photo is resized before setImageOrFile measures its file, so the size limit
                // applies to the resized image.
                mTakePicture.resizeImage();
                setImageOrFile(mTakePicture.getPosicaoAdapter(), mTakePicture.getPhotoName(), mTakePicture.getPhotoPath(), mTakePicture.getFileMimeType(), AnexoProgressRecyclerViewAdapter.ARQUIVO_IMAGEM, true);
            }
        }else if(requestCode == PickerFile.REQUEST_PICKER_FILE && resultCode == Activity.RESULT_OK) {
            // The picked Uri is turned into a path, a name and a MIME type. An empty value or an
            // IOException shows the attach-failure warning instead of adding the file.
            Uri uri = data.getData();
            if(mPickerFile != null && uri != null) {
                try {
                    final String path = mPickerFile.getFilePath(uri);
                    final String nome = mPickerFile.getFileName(uri);
                    final String mimeType = mPickerFile.getFileMimeType(path);
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(nome) && !TextUtils.isEmpty(mimeType)) {
                        // Images get the same type as photos, and any other file (a PDF) the PDF
                        // type.
                        int tipo = Validacao.validaImagem(path) ? AnexoProgressRecyclerViewAdapter.ARQUIVO_IMAGEM : AnexoProgressRecyclerViewAdapter.ARQUIVO_PDF;
                        setImageOrFile(mPickerFile.getPosicaoAdapter(), nome, path, mimeType, tipo, false);
                    } else {
                        new ShowWarningMessage(mActivity, getString(R.string.falha_ao_anexar));
                    }
                } catch (IOException e) {
                    new ShowWarningMessage(mActivity, getString(R.string.falha_ao_anexar));
                }
            }
        }
    }

    private int getSizeFiles(String nome, int sizeTotal){
        for(AnexoProgressRecyclerViewAdapter.Holder item : mActivity.getListFiles()){
            sizeTotal += item.size;
        }
        return sizeTotal;
    }

    private void setImageOrFile(int posicao, String nome, String path, String mimeType, int tipo, boolean foto){
        if(mActivity != null) {
            // The size is read from the file at path. The attachment reaches the activity only
            // when validaTamanhoAnexos accepts that size; otherwise a maximum-size notice is shown
            // and nothing changes.
            int size = FileUtilsHelper.getSizeFile(path);
            if (validaTamanhoAnexos(path, size)) {
                mRvAnexo.setVisibility(View.VISIBLE);
                mActivity.addListaFiles(nome, path, mimeType, tipo, size, false);
                mAdapterAnexo.setData(mActivity.getListFiles());
                mBtnProximo.setEnabled(getEnableButton());
                // Posted so the scroll runs after layout has placed the new row, which brings the
                // newest attachment into view.
                mNScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mNScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            } else {
                final BottomSheetDuplaEscolhaDialog dialog = BottomSheetDuplaEscolhaDialog
                        .newInstance(getString(R.string.atencao), getString(R.string.tamanho_maximo_de_anexos),
                                getString(R.string.ok_), null, true);
                dialog.show(mActivity.getSupportFragmentManager(), "bottomSheetDuplaEscolha");
            }
        }
    }

    private boolean validaTamanhoAnexos(String path, int sizeNewFile) {
        // Each new file is compared on its own with 5000, in whatever unit getSizeFile returns.
        // The check is inclusive: 4800 and 5000 pass, 5001 fails.
        int tamanhoMax = 5000;

        return sizeNewFile <= tamanhoMax;
    }

    @Override
    public void onClick(GuiaMedicoEntity.Data opcao, String nome, int tipo) {
        // A specialty pick re-checks Next, but its state depends only on the attachments.
        mBtnProximo.setEnabled(getEnableButton());
    }

    @Override
    public void onClickErro(int opcao) {

    }

    @Override
    public void onClickExcluir(AnexoProgressRecyclerViewAdapter.Holder mHolder) {
        if(mActivity != null) {
            // The activity removes the attachment and returns the updated list, which replaces the
            // adapter's data. Next is then re-checked, so removing the last attachment can disable
            // it.
            final List<AnexoProgressRecyclerViewAdapter.Holder> listaAnexos = mActivity.excluirAnexo(mHolder);
            if(mAdapterAnexo != null) {
                mAdapterAnexo.setData(listaAnexos);
            }
            mBtnProximo.setEnabled(getEnableButton());
        }
    }

    /**
     * Handed to atualizaInformacoesMedicas; the activity reports through onResponse whether the
     * update succeeded.
     */
    public interface IAtualizarInformacoesMedicas{
        void onResponse(boolean sucess);
    }
}
