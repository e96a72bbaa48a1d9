/*
 * Builds a vertical strip of photo tiles inside a given LinearLayout, one tile per FotoHolder plus
 * a final empty tile for adding a new photo. loadView clears the container and inflates every tile
 * again from mData, so changes made with setData only show after another loadView call. Each
 * tile's buttons carry their position and holder as view tags, and clicks go back through
 * IFotoCaller. Image tiles are decoded from disk at a reduced sample size, and camera shots also
 * pass through FileUtilsHelper.rotateBitmap.
 */
package br.com.ralbenia.cliente.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import br.com.ralbenia.cliente.R;
import br.com.ralbenia.cliente.helper.FileUtilsHelper;
import br.com.ralbenia.cliente.helper.Validacao;

import java.util.ArrayList;
import java.util.List;

public class FotoAdapter {

    /**
     * Held by reference, not copied: setData clears and refills this same list, so the
     * constructor's caller sees every change.
     */
    public List<FotoHolder> mData;
    public LayoutInflater mInflater;
    public Context mContext;
    public IFotoCaller mCaller;
    public LinearLayout mContainer;

    public FotoAdapter(Context context,
                       List<FotoHolder> data,
                       LinearLayout container,
                       IFotoCaller caller) {
        mContext = context;
        mData = data;
        mCaller = caller;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContainer = container;
    }

    /**
     * With no container nothing is built. An empty or null mData still yields the single empty
     * tile.
     */
    public void loadView() {
        if (mContainer == null) {
            return;
        }
        mContainer.removeAllViews();
        int i = 0;
        if (mData != null && mData.size()>0) {
            for (FotoHolder holder : mData) {
                View view = addLayout(i,holder);
                mContainer.addView(view);
                i++;
            }
        }
        // The trailing tile gets the next free position; for three photos the tiles are at 0, 1
        // and 2, and this one is at 3.
        View view = addLayout(i,null);
        mContainer.addView(view);
    }

    /**
     * With a null holder only the camera button is wired; otherwise delete, photo and edit all
     * carry the holder and position i as tags, which the listeners read back when clicked.
     */
    private View addLayout(int i, FotoHolder holder) {
        View view = mInflater.inflate(R.layout.layout_list_foto, null, false);
        if (holder != null) {
            // The control bar stays in its layout default state when the path is null or empty.
            if (!TextUtils.isEmpty(holder.pathFoto)) {
                LinearLayout llControle = view.findViewById(R.id.container_controle_fotos);
                llControle.setVisibility(View.VISIBLE);
            }
            ImageButton btnExcluir = view.findViewById(R.id.delete_foto);
            btnExcluir.setTag(R.id.tag_entity,holder);
            btnExcluir.setTag(R.id.tag_position,i);
            btnExcluir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCaller.onClickExcluir((Integer) v.getTag(R.id.tag_position),
                            (FotoHolder) v.getTag(R.id.tag_entity));
                }
            });
            ImageButton imgBtnFoto = view.findViewById(R.id.tirar_foto);
            Bitmap foto = getPhoto(holder.nameFoto,holder.pathFoto,holder.camera);
            if (foto != null) {
                imgBtnFoto.setImageBitmap(foto);
            } else if (Validacao.validaPDF(holder.nameFoto)) {
                imgBtnFoto.setImageResource(R.drawable.vd_pdf);
            }
            imgBtnFoto.setTag(R.id.tag_entity,holder);
            imgBtnFoto.setTag(R.id.tag_position,i);
            imgBtnFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCaller.onClickFoto((Integer) v.getTag(R.id.tag_position), (FotoHolder) v.getTag(R.id.tag_entity));
                }
            });
            // Edit sends the same onClickFoto call as tapping the photo itself.
            ImageButton btnEditar = view.findViewById(R.id.editar_foto);
            btnEditar.setTag(R.id.tag_entity,holder);
            btnEditar.setTag(R.id.tag_position,i);
            btnEditar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCaller.onClickFoto((Integer) v.getTag(R.id.tag_position), (FotoHolder) v.getTag(R.id.tag_entity));
                }
            });
        } else {
            ImageButton btnAbrirCamera = view.findViewById(R.id.tirar_foto);
            btnAbrirCamera.setTag(R.id.tag_position,i);
            btnAbrirCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null holder tells the caller this is the add-new tile, at position
                    // mData.size().
                    mCaller.onClickFoto((Integer) v.getTag(R.id.tag_position), null);
                }
            });
        }
        return view;
    }

    /**
     * Mutates the list given to the constructor, which the caller sees too. The screen doesn't
     * change until loadView runs again. data is copied first, since it may be that same list.
     */
    public void setData(List<FotoHolder> data) {
        data = new ArrayList<>(data);
        mData.clear();
        mData.addAll(data);
    }

    /**
     * Returns null when path is null or when Validacao.validaImagem rejects the name; otherwise
     * does a bounds-only pass, then a sampled decode.
     */
    private Bitmap getPhoto(String name,String path, boolean camera) {
        int targetW = 0;
        int targetH = 0;
        Bitmap bitmap = null;
        if (path == null) {
            return null;
        }
        if (Validacao.validaImagem(name)) {
            targetW = mContext.getResources().getDimensionPixelSize(R.dimen.foto_width);
            targetH = mContext.getResources().getDimensionPixelSize(R.dimen.foto_height);

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Only outWidth and outHeight are filled here, without allocating pixels.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bmOptions);
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Determine how much to scale down the image
            int scaleFactor = 1;
            if (targetW > 0 && targetH > 0) {
                // A 4000x3000 photo into a 200x150 slot gives min(20, 20) = 20. A photo smaller
                // than the slot gives 0, which BitmapFactory treats like 1.
                scaleFactor = Math.min(photoW / targetW, photoH / targetH);
            }
            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;
            // Camera images are decoded and then handed to FileUtilsHelper.rotateBitmap along with
            // the path.
            if (camera) {
                Bitmap bitmapRot = BitmapFactory.decodeFile(path, bmOptions);
                bitmap = FileUtilsHelper.rotateBitmap(bitmapRot, path);
            } else {
                bitmap = BitmapFactory.decodeFile(path, bmOptions);
            }
        }
        return bitmap;
    }

    public static class FotoHolder {
        public String nameFoto;
        public String pathFoto;
        public boolean camera;
        /**
         * The camera flag decides whether getPhoto rotates the decoded image.
         */
        public FotoHolder(String name, String path,boolean camera) {
            nameFoto = name;
            pathFoto = path;
            this.camera = camera;
        }
        public FotoHolder(String name, String path) {
            nameFoto = name;
            pathFoto = path;
            this.camera = false;
        }
        /**
         * Leaves both strings null and camera false; getPhoto then returns null because of the
         * null path.
         */
        public FotoHolder() {
        }
    }
}
