/*
 * Shows one authorization received in the intent extra "Autorizacao": header rows are filled from
 * the entity, and below them sits a tabbed pager whose tabs depend on that entity. onCreate checks
 * the login, builds the tab list mAbas, fills the header, and then wires the pager, the tab strip
 * and a sliding indicator view. The adapter reads mAbas and autorizacao, so both must be set
 * before it is attached. When the entity flag allows it, a button asks the sync service to extend
 * the password validity. On an expired-token result it renews the login and retries; on success it
 * updates the entity and the validity row.
 */
package br.com.ralbenia.cliente;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import br.com.ralbenia.cliente.entity.AutorizacaoEntity;
import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.fragment.AutorizacaoDetalheFragment;
import br.com.ralbenia.cliente.fragment.AutorizacaoHistoricosFragment;
import br.com.ralbenia.cliente.fragment.AutorizacaoProcedimentosFragment;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.helper.ShowWarningMessage;
import br.com.ralbenia.cliente.layout.CustomViewPager;
import br.com.ralbenia.cliente.layout.TitleCustom;
import br.com.ralbenia.cliente.layout.ViewPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AutorizacoesDetalhesActivity extends ProgressAppCompatActivity {

    /* VIRTUAL PAGE ABAS */
    private static final int VIEW_AUTORIZACOES = 0;
    private static final int VIEW_PROCEDIMENTOS = 1;
    private static final int VIEW_HISTORICO = 2;

    private CustomViewPager mViewPager;
    private TabLayout mTabs;
    private AutorizacoesDetalhesActivity.AutorizacoesVirtualPagerAdapter mPagerAdapter;

    private AutorizacaoEntity.Data autorizacao;
    /**
     * Ordered tab ids for the pager. With procedures present it holds 2, 0, 1, giving the tabs
     * Detalhes, Guias and Procedimentos. With a null authorization it stays empty and the pager
     * has no pages.
     */
    private List<Integer> mAbas;
    private Button mBtnRenovaSenha;
    private TextView mTvValidadeSenha;
    private SimpleDateFormat mFormatDate;

    /**
     * Bar that slides under the tabs. indicatorWidth is filled only after the tab strip has been
     * laid out.
     */
    private View mIndicator;
    private int indicatorWidth;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_autorizacao_detalhes, "" );
        TitleCustom.setTitle( this, getString( R.string.minhas_solicitacoes ) );
        mFormatDate = ( SimpleDateFormat ) SimpleDateFormat.getInstance();
        mFormatDate.applyPattern( "dd/MM/yyyy" );

        // Checked before the intent is read; the early return leaves the pager fields unset.
        if ( !mGlobals.validaLogin() ) {
            NavigationDrawerFragment.onClickSair( mGlobals, this, true );
            return;
        }

        autorizacao = ( AutorizacaoEntity.Data ) ( getIntent().getSerializableExtra( "Autorizacao" ) );

        mAbas = new ArrayList<Integer>();
        // The history tab is added first, so it opens as the initial page. The procedures tab only
        // exists when there is at least one procedure.
        if ( autorizacao != null ) {
            mAbas.add( VIEW_HISTORICO );
            mAbas.add( VIEW_AUTORIZACOES );
            if ( autorizacao.procedimentos != null
                    && autorizacao.procedimentos.size() > 0 ) {
                mAbas.add( VIEW_PROCEDIMENTOS );
            }
        }

        // Must run after setContentView, because it looks up the header views in this layout.
        loadAutorizacaoDetalhes();

        mViewPager = ( CustomViewPager ) findViewById( R.id.view_pager_autorizacao );
        mTabs = ( TabLayout ) findViewById( R.id.tab );
        mIndicator = findViewById( R.id.indicator );

        mPagerAdapter =
                new AutorizacoesDetalhesActivity.AutorizacoesVirtualPagerAdapter( getSupportFragmentManager() );

        // Set Adapter
        mViewPager.setAdapter( mPagerAdapter );
        // Keeps one page on each side of the current one alive, so swiping between adjacent tabs
        // does not rebuild their fragments.
        mViewPager.setOffscreenPageLimit( 1 );

        // Tab titles come from the adapter's getPageTitle, so the adapter must be set on the pager
        // before this call.
        mTabs.setupWithViewPager( mViewPager );

        mPagerAdapter.notifyDataSetChanged();

        // Posted so that it runs after layout, when getWidth is non-zero. For example, a 1080 px
        // strip with 3 tabs gives a 360 px indicator.
        mTabs.post( new Runnable() {
            @Override
            public void run() {

                indicatorWidth = mTabs.getWidth() / mTabs.getTabCount();

                FrameLayout.LayoutParams indicatorParams = ( FrameLayout.LayoutParams ) mIndicator.getLayoutParams();
                indicatorParams.width = indicatorWidth;
                mIndicator.setLayoutParams( indicatorParams );
            }
        } );

        mViewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
                // Moves the bar in step with the swipe. At position 1 with offset 0.5 and a width
                // of 360, the left margin becomes (0.5 + 1) * 360 = 540, halfway between the
                // second and third tabs.
                FrameLayout.LayoutParams params = ( FrameLayout.LayoutParams ) mIndicator.getLayoutParams();
                //Multiply positionOffset with indicatorWidth to get translation
                float translationOffset =  ( positionOffset + position ) * indicatorWidth ;
                params.leftMargin = ( int ) translationOffset;
                mIndicator.setLayoutParams( params );

            }

            @Override
            public void onPageSelected( int position ) {
            }

            public void onPageScrollStateChanged( int state ) {
            }
        } );
    }

    /**
     * Turns pager positions into tab ids through mAbas, then builds each fragment or title from
     * that id and the shared authorization.
     */
    public class AutorizacoesVirtualPagerAdapter extends ViewPagerAdapter {
        public AutorizacoesVirtualPagerAdapter( FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment getItem( int position ) {
            int view = mAbas.get( position );
            if ( view == VIEW_AUTORIZACOES )
                return AutorizacaoDetalheFragment.newInstance( autorizacao );
            if ( view == VIEW_PROCEDIMENTOS )
                return AutorizacaoProcedimentosFragment.newInstance( autorizacao );
            if ( view == VIEW_HISTORICO )
                return AutorizacaoHistoricosFragment.newInstance( autorizacao );
            // Not reached with the ids onCreate puts into mAbas, since only the three constants
            // are added.
            return null;
        }

        @Override
        public int getCount() {
            return mAbas.size();
        }

        @Override
        public CharSequence getPageTitle( int position ) {
            int view = mAbas.get( position );
            if ( view == VIEW_AUTORIZACOES )
                return getString( R.string.guias );
            if ( view == VIEW_PROCEDIMENTOS )
                return getString( R.string.procedimentos );
            if ( view == VIEW_HISTORICO )
                return getString( R.string.detalhes );
            return null;
        }

        @Override
        public int getItemPosition( Object object ) {
            // POSITION_NONE makes notifyDataSetChanged discard and recreate every page rather than
            // keep the existing fragments.
            return POSITION_NONE;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up the header views, shows the guide, request date, protocol and type rows, and
     * decides whether the renew button appears. Nothing is shown or hidden when the authorization
     * is null.
     */
    private void loadAutorizacaoDetalhes() {


        TextView mLblGuia = ( TextView ) findViewById( R.id.autorizacao_detalhes_label_guia );
        TextView mTvGuia = ( TextView ) findViewById( R.id.autorizacao_detalhes_guia );
        TextView mLblDataSolicitacao = ( TextView ) findViewById( R.id.autorizacao_detalhes_label_data_solicitacao );
        TextView mTvDataSolicitacao = ( TextView ) findViewById( R.id.autorizacao_detalhes_data_solicitacao );
        TextView mLblProtocolo = ( TextView ) findViewById( R.id.lbl_protocolo );
        TextView mTvProtocolo = ( TextView ) findViewById( R.id.tv_protocolo );
        TextView mLblTipo = ( TextView ) findViewById( R.id.autorizacao_detalhes_label_tipo );
        TextView mTvTipo = ( TextView ) findViewById( R.id.autorizacao_detalhes_tipo );
        TextView mLblMedico = ( TextView ) findViewById( R.id.autorizacao_detalhes_label_medico );
        TextView mTvMedico = ( TextView ) findViewById( R.id.autorizacao_detalhes_medico );
        TextView mLblSituacao = ( TextView ) findViewById( R.id.autorizacao_detalhes_label_situacao );
        TextView mTvSituacao = ( TextView ) findViewById( R.id.autorizacao_detalhes_situacao );
        TextView mLblValidadeSenha = ( TextView ) findViewById( R.id.autorizacao_detalhes_label_validade_senha );
        mTvValidadeSenha = ( TextView ) findViewById( R.id.autorizacao_detalhes_validade_senha );
        TextView mLblSenha = ( TextView ) findViewById( R.id.autorizacao_detalhes_label_senha );
        TextView mTvSenha = ( TextView ) findViewById( R.id.autorizacao_detalhes_senha );
        mBtnRenovaSenha = ( Button ) findViewById( R.id.btn_renova_senha );

        if ( autorizacao != null ) {
            setText( mLblGuia, mTvGuia, autorizacao.guia );
            setText( mLblDataSolicitacao, mTvDataSolicitacao, autorizacao.dtSolicitacao );
            setText( mLblProtocolo, mTvProtocolo, autorizacao.protocolo );
            setText( mLblTipo, mTvTipo, autorizacao.tipo );
            // Null text hides both label and value, so these four rows are hidden on opening.
            setText( mLblMedico, mTvMedico, null );
            setText( mLblSituacao, mTvSituacao, null );
            setText( mLblValidadeSenha, mTvValidadeSenha, null);
            setText( mLblSenha, mTvSenha, null );

            // The renew button is offered only when the server flag equals exactly 1; any other
            // value removes it from the layout.
            if ( autorizacao.exibirBotaoProrrogarSenha == 1) {
                mBtnRenovaSenha.setVisibility( View.VISIBLE );
                mBtnRenovaSenha.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        renovaSenha();
                    }
                } );
            } else
                mBtnRenovaSenha.setVisibility( View.GONE );
        }
    }

    /**
     * Shows the label and value together only for non-empty text. For null or "" both become GONE,
     * so a row never shows a label without a value.
     */
    private void setText( TextView lbl, TextView tv, String text ) {
        if ( !TextUtils.isEmpty( text ) ) {
            lbl.setVisibility( View.VISIBLE );
            tv.setVisibility( View.VISIBLE );
            tv.setText( text );
        } else {
            lbl.setVisibility( View.GONE );
            tv.setVisibility( View.GONE );
        }
    }

    /**
     * Asks the server to extend the password validity. A progress dialog stays up until either
     * callback closes it.
     */
    private void renovaSenha() {

        mGlobals.openProgressDialog( AutorizacoesDetalhesActivity.this, null, getString( R.string.wait ) );

        // The empty-string concatenation turns the password field into the String the call
        // expects.
        mGlobals.mSyncService.autorizacaoProrrogarSenha( Globals.hashLogin,
                "" + autorizacao.senha,
                new Callback<AutorizacaoEntity.ResponseProrrogaSenha>() {
                    @Override
                    public void success( AutorizacaoEntity.ResponseProrrogaSenha result,
                                         Response response ) {
                        // Closed first, because the retry path below opens a new dialog through a
                        // fresh call.
                        mGlobals.closeProgressDialog();
                        if ( result != null ) {
                            // 99: login expired, renew it and retry
                            if ( result.Result == Globals.RESULT_TOKEN_INVALID ) {
                                // After a successful login renewal the whole request repeats. Each
                                // further expired-token answer triggers another renewal and retry.
                                atualizaLogin( true, new ProgressAppCompatActivity.IAtualizaLoginCaller() {
                                    @Override
                                    public void success() {
                                        renovaSenha();
                                    }
                                } );
                            } else if ( result.Result == Globals.RESULT_SUCCESS ) {
                                // Stored on the entity as well as shown (with its label, which
                                // the screen hid on opening), so later reads of this
                                // authorization see the new validity.
                                autorizacao.dtValidadeSenha = result.Data;
                                setText( ( TextView ) findViewById( R.id.autorizacao_detalhes_label_validade_senha ), mTvValidadeSenha, result.Data );
                                // The server message is shown on success as well, alongside the
                                // updated date.
                                new ShowWarningMessage( AutorizacoesDetalhesActivity.this, result.Message );
                            } else {
                                new ShowWarningMessage( AutorizacoesDetalhesActivity.this, result.Message );
                            }
                        }
                    }

                    @Override
                    public void failure( RetrofitError retrofitError ) {
                        // Network or HTTP errors close the dialog and are reported through the
                        // shared service-error handler.
                        mGlobals.closeProgressDialog();
                        mGlobals.showMessageService( AutorizacoesDetalhesActivity.this, retrofitError );
                    }
                } );
    }

    public void onBackPressed() {
        // Delegates to the base class's boolean overload, not the framework default.
        super.onBackPressed( true );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Nothing is inflated here; returning true still lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The chat item opens the chat entry of the navigation drawer. Any other item falls
        // through to the base handling.
        if ( item.getItemId() == R.id.action_chat ) {
            NavigationDrawerFragment.onClickNavigation(
                    DrawerLayoutEntity.ID_CHAT, mGlobals, this, "", null,
                    1, -1 );
            return true;
        }
        return super.onOptionsItemSelected( item );
    }

}
