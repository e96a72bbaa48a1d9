/*
 * Runs the pre-consultation dialog for a telemedicine room. newInstance puts the start flag, the
 * room and the attachment limit in the arguments, and onCreateView reads them and wires the
 * attach, start, leave and back controls. A chosen file goes through the system content picker;
 * onActivityResult reads it as Base64 and enviarAnexo posts it to the sync service, updating a
 * status line. The attach button is re-enabled only while fewer than mMaxAnexos uploads have
 * succeeded. Start and leave notify the caller before dismissing, and onDismiss then calls
 * onClickVoltar when a caller is set.
 */
package br.com.ralbenia.cliente.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.entity.DefaultResponseEntity;
import br.com.ralbenia.cliente.entity.TelemedicinaSalaAtendimentoEntity;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.PickerFile;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Before the consultation: attaches files to the room (up to maxAnexos per opening) and, when
 * iniciar, offers to join the consultation or to leave it. Closing by any path notifies
 * onClickVoltar.
 */
public class IniciarAtendimentoDialogFragment extends DialogFragment {

    public interface IIniciarAtendimentoDialogCaller {
        void onClickIniciarAtendimentoDialog(TelemedicinaSalaAtendimentoEntity.Sala sala);

        void onClickCancelarAtendimentoDialog(TelemedicinaSalaAtendimentoEntity.Sala sala);

        void onClickVoltar();
    }

    /**
     * Request code that onActivityResult matches to tell the picker's result from other results
     * delivered to this fragment.
     */
    private static final int REQUEST_ARQUIVO = 41;

    private IIniciarAtendimentoDialogCaller mCaller;
    private TelemedicinaSalaAtendimentoEntity.Sala mSala;
    /**
     * Limit and counter for one opening: mAnexosEnviados counts only uploads the server answered
     * with RESULT_SUCCESS and starts at zero with each new instance.
     */
    private int mMaxAnexos;
    private int mAnexosEnviados;
    private Button mBtnAnexar;
    private TextView mTvAnexos;

    public static IniciarAtendimentoDialogFragment newInstance(boolean iniciar, TelemedicinaSalaAtendimentoEntity.Sala sala, int maxAnexos, IIniciarAtendimentoDialogCaller caller) {
        IniciarAtendimentoDialogFragment f = new IniciarAtendimentoDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("iniciar", iniciar);
        args.putSerializable("sala", sala);
        args.putInt("maxAnexos", maxAnexos);
        f.setArguments(args);
        f.mCaller = caller;
        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_tele_iniciar_atendimento, container, false);
        Bundle args = requireArguments();
        boolean iniciar = args.getBoolean("iniciar");
        mSala = (TelemedicinaSalaAtendimentoEntity.Sala) args.getSerializable("sala");
        // A missing key yields 0; the button is still enabled at first, but after any answer 0 < 0
        // is false and it stays disabled.
        mMaxAnexos = args.getInt("maxAnexos");

        ((TextView) v.findViewById(R.id.tv_titulo)).setText(iniciar ? R.string.tele_sala_pronta : R.string.tele_anexar_arquivos);
        ((TextView) v.findViewById(R.id.tv_mensagem)).setText(R.string.tele_anexar_mensagem);
        mTvAnexos = v.findViewById(R.id.tv_anexos);

        mBtnAnexar = v.findViewById(R.id.btn_anexar);
        mBtnAnexar.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "application/pdf"});
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_ARQUIVO);
        });

        Button btnIniciar = v.findViewById(R.id.btn_iniciar_atendimento);
        Button btnCancelar = v.findViewById(R.id.btn_cancelar_atendimento);
        // Without iniciar only attaching and going back remain, so the dialog serves as an
        // attach-only screen.
        btnIniciar.setVisibility(iniciar ? View.VISIBLE : View.GONE);
        btnCancelar.setVisibility(iniciar ? View.VISIBLE : View.GONE);
        // The caller is notified before dismiss, so onClickIniciarAtendimentoDialog runs ahead of
        // the onClickVoltar that onDismiss sends.
        btnIniciar.setOnClickListener(view -> {
            if (mCaller != null)
                mCaller.onClickIniciarAtendimentoDialog(mSala);
            dismiss();
        });
        btnCancelar.setOnClickListener(view -> {
            if (mCaller != null)
                mCaller.onClickCancelarAtendimentoDialog(mSala);
            dismiss();
        });
        // Back only dismisses; onDismiss still sends onClickVoltar, as it does after the start and
        // leave buttons.
        v.findViewById(R.id.tv_voltar).setOnClickListener(view -> dismiss());
        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal, whether by button, Back or outside tap, so the host gets
        // onClickVoltar after any start or leave callback.
        super.onDismiss(dialog);
        if (mCaller != null)
            mCaller.onClickVoltar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, a missing intent or a result without a URI is ignored with no
        // message.
        if (requestCode == REQUEST_ARQUIVO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                // requireActivity is cast, so the host must be a ProgressAppCompatActivity; a read
                // failure skips the upload and only shows the failure text.
                enviarAnexo(new PickerFile((ProgressAppCompatActivity) requireActivity()).getFileName(data.getData()), lerBase64(data.getData()));
            } catch (IOException e) {
                mostrarSituacao(getString(R.string.tele_falha_anexo));
            }
        }
    }

    private void enviarAnexo(final String nome, final String base64) {
        final ProgressAppCompatActivity activity = (ProgressAppCompatActivity) getActivity();
        // Quits without any message when the fragment is detached or no room was passed in.
        if (activity == null || mSala == null)
            return;

        // A fresh Sala carrying only the consultation and clinic ids plus the file, so the room
        // read from the arguments is left unchanged.
        TelemedicinaSalaAtendimentoEntity.Sala anexo = new TelemedicinaSalaAtendimentoEntity.Sala(mSala.idAtendimento, mSala.clinicaId);
        anexo.nomeArquivo = nome;
        anexo.arquivoBase64 = base64;

        // The button stays disabled while the upload is in flight, which blocks a second
        // concurrent send.
        mBtnAnexar.setEnabled(false);
        mostrarSituacao(getString(R.string.wait));
        activity.mGlobals.mSyncService.postTelemedicinaAnexo(Globals.hashLogin, mSala.clinicaId, anexo, new Callback<DefaultResponseEntity>() {
            @Override
            public void success(DefaultResponseEntity entity, Response response) {
                if (entity.Result == Globals.RESULT_SUCCESS) {
                    mAnexosEnviados++;
                    mostrarSituacao(TextUtils.isEmpty(entity.Message) ? getString(R.string.tele_anexo_enviado, nome) : entity.Message);
                } else if (entity.Result == Globals.RESULT_TOKEN_INVALID) {
                    // On an expired token the login is refreshed and the same name and content are
                    // resent; the early return leaves the button disabled until that retry
                    // answers.
                    activity.atualizaLogin(true, () -> enviarAnexo(nome, base64));
                    return;
                } else {
                    mostrarSituacao(entity.Message);
                }
                // Example: with mMaxAnexos 3, after the third success mAnexosEnviados is 3 and the
                // button stays off; rejected uploads don't count, so they leave it enabled.
                mBtnAnexar.setEnabled(mAnexosEnviados < mMaxAnexos);
            }

            @Override
            public void failure(RetrofitError error) {
                // Network or conversion errors leave the counter as it was, so the same file can
                // be picked again.
                mostrarSituacao(getString(R.string.tele_falha_anexo));
                mBtnAnexar.setEnabled(mAnexosEnviados < mMaxAnexos);
            }
        });
    }

    /**
     * Empty text hides the status line; the null check covers calls that arrive before
     * onCreateView set mTvAnexos.
     */
    private void mostrarSituacao(String texto) {
        if (mTvAnexos == null)
            return;
        mTvAnexos.setText(texto);
        mTvAnexos.setVisibility(TextUtils.isEmpty(texto) ? View.GONE : View.VISIBLE);
    }

    private String lerBase64(Uri uri) throws IOException {
        // try-with-resources closes the stream even when reading throws; a null stream from the
        // resolver becomes an IOException so the caller shows the failure text.
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
            if (in == null)
                throw new IOException("arquivo vazio");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file is buffered in memory in 8192-byte chunks before encoding, so memory
            // use grows with file size; NO_WRAP keeps the Base64 on one line.
            byte[] buffer = new byte[8192];
            int lidos;
            while ((lidos = in.read(buffer)) != -1)
                out.write(buffer, 0, lidos);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }
}
