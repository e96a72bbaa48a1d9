package br.com.ralbenia.cliente;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import br.com.ralbenia.cliente.entity.DrawerLayoutEntity;
import br.com.ralbenia.cliente.entity.PushDataEntity;
import br.com.ralbenia.cliente.entity.PushEntity;
import br.com.ralbenia.cliente.fragment.MainPortalFragment;
import br.com.ralbenia.cliente.fragment.MenuFragment;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.layout.ViewPagerAdapter;

import org.json.JSONObject;

/**
 * The start screen: page 0 is the dashboard (MainPortalFragment) and page 1 the services menu
 * (MenuFragment). The telemedicine call may open it with the extra "push" (PushEntity).
 */
public class MainActivity extends ProgressAppCompatActivity {
    private static final int PAGINA_DASHBOARD = 0;
    private static final int PAGINA_MENU = 1;

    private ViewPager mViewPager;
    private MainPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mViewPager = findViewById(R.id.view_pager);
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onBackPressed() {
        // From the menu, Back goes to the dashboard.
        if (mViewPager != null && mViewPager.getCurrentItem() != PAGINA_DASHBOARD) {
            setPage(PAGINA_DASHBOARD);
        } else {
            super.onBackPressed();
        }
    }

    public void setPage(int page) {
        mViewPager.setCurrentItem(page);
    }

    public void pagerNotifyDataSetChanged() {
        mPagerAdapter.notifyDataSetChanged();
    }

    public void updataMenuFragment() {
        Fragment fragment = mPagerAdapter.getRegisteredFragment(PAGINA_MENU);
        if (fragment instanceof MenuFragment) {
            ((MenuFragment) fragment).updataMenuFragment();
        }
    }

    /**
     * Called at the end of the login: the push received in the extra goes to mPush, and the push
     * check of ProgressAppCompatActivity runs its action. The extra is removed so that it runs
     * only once.
     */
    public void startActivityPush() {
        PushEntity push = (PushEntity) getIntent().getSerializableExtra("push");
        if (push != null) {
            getIntent().removeExtra("push");
            mPush = push;
        }
    }

    /**
     * true when the screen was opened by the push of a telemedicine call (service 2200).
     */
    public boolean isPushCallTelemedicina() {
        PushEntity push = (PushEntity) getIntent().getSerializableExtra("push");
        if (push != null && !TextUtils.isEmpty(push.tag)) {
            try {
                return new PushDataEntity(new JSONObject(push.tag)).id == DrawerLayoutEntity.ID_TELEMEDICINA;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The app has no tutorial screen: the dashboard is shown.
     */
    public void openTutorial() {
        setPage(PAGINA_DASHBOARD);
    }

    public class MainPagerAdapter extends ViewPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new instance per screen: the dashboard's newInstance() always returns the same
            // object, which may still be held by another MainActivity.
            if (position == PAGINA_MENU)
                return MenuFragment.newInstance();
            return new MainPortalFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
