/*
 * Lists the user's payment slips in two fixed tabs, one for open slips and one for past ones.
 * onCreate checks the login and titles the screen with the configured description of the
 * second-copy slip service. It then logs a page-access analytics event and calls init, which
 * attaches the adapter and the tab indicator to the pager. movePageView lets other code switch
 * tabs by passing the page index as a string.
 */
package br.com.ralbenia.cliente;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.fragment.BoletosAbertosFragment;
import br.com.ralbenia.cliente.fragment.BoletosFechadosFragment;
import br.com.ralbenia.cliente.fragment.NavigationDrawerFragment;
import br.com.ralbenia.cliente.helper.Globals;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.helper.Validacao;
import br.com.ralbenia.cliente.layout.CustomViewPager;
import br.com.ralbenia.cliente.layout.TitleCustom;
import br.com.ralbenia.cliente.layout.ViewPagerAdapter;

import com.hold1.pagertabsindicator.PagerTabsIndicator;

public class BoletosActivity extends ProgressAppCompatActivity {

    private static final int VIEW_BOLETOS_ABERTOS = 0;
    private static final int VIEW_BOLETOS_FECHADOS = 1;

    private CustomViewPager mViewPager;
    private PagerTabsIndicator mTabs;
    private BoletosPagerAdapter mPagerAdapter;
    private TitleCustom mTitleCustom;

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_boletos, getString(R.string.analytics_boletos));

        // A failed login check ends onCreate, so init never runs and mViewPager stays null.
        if (!mGlobals.validaLogin()) {
            NavigationDrawerFragment.onClickSair(mGlobals, this, true);
            return;
        }

        mTitleCustom = ( TitleCustom ) findViewById( R.id.title_custom );
        mTitleCustom.setTitle( Globals.getDescricaoServico( mGlobals, DrawerLayoutEntity.ID_SEGUNDA_VIA_BOLETO ) );

        Globals.logEventAnalytics( getResources().getString( R.string.access_page ),
                getResources().getString( R.string.page ),
                getString( R.string.analytics_boletos ), false, this );

        init();
    }

    /**
     * Only non-empty numeric strings are acted on. For example, "1" selects the history tab. The
     * upper bound is the number of page views currently attached to the pager, not the adapter
     * count, and an out-of-range index is ignored.
     */
    public void movePageView( String lista ) {

        if ( !TextUtils.isEmpty( lista ) && Validacao.isNumeric( lista ) ) {

            int paginaIndex = Integer.valueOf( lista );
            if ( paginaIndex >= 0
                && paginaIndex < mViewPager.getChildCount() ) {
                mViewPager.setCurrentItem( paginaIndex );
            }
        }
    }

    private void init() {

        // Find the view pager that will allow the user to swipe between fragments
        mViewPager = ( CustomViewPager ) findViewById( R.id.view_pager );

        // Find the page indicator
        mTabs = ( PagerTabsIndicator ) findViewById( R.id.tabs );

        // Setup adapter
        mPagerAdapter = new BoletosPagerAdapter( getSupportFragmentManager() );

        // Set Adapter
        mViewPager.setAdapter( mPagerAdapter );

        // With two pages and a limit of 1, both fragments stay alive while either tab is shown.
        mViewPager.setOffscreenPageLimit( 1 );

        // The indicator takes its tab titles and selection from the pager, so the adapter must
        // already be set.
        mTabs.setViewPager( mViewPager );

        mPagerAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        super.onBackPressed( true );
    }

    /**
     * Positions are fixed: 0 is open slips and 1 is the history. getCount always reports two
     * pages.
     */
    public class BoletosPagerAdapter extends ViewPagerAdapter {
        public BoletosPagerAdapter( FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment getItem( int position ) {
            if ( position == VIEW_BOLETOS_ABERTOS )
                return BoletosAbertosFragment.newInstance( "", "" );
            else if ( position == VIEW_BOLETOS_FECHADOS )
                return BoletosFechadosFragment.newInstance( "", "" );
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle( int position ) {
            if ( position == VIEW_BOLETOS_ABERTOS )
                return getString( R.string.abertos );
            else if ( position == VIEW_BOLETOS_FECHADOS )
                return getString( R.string.historico );
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild both pages instead of
            // reusing them.
            return POSITION_NONE;
        }
    }
}
