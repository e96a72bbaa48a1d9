package br.com.ralbenia.cliente;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import br.com.ralbenia.cliente.entity.PushDataEntity;
import br.com.ralbenia.cliente.entity.PushEntity;
import br.com.ralbenia.cliente.fragment.MainPortalFragment;
import br.com.ralbenia.cliente.fragment.MenuFragment;
import br.com.ralbenia.cliente.helper.ProgressAppCompatActivity;
import br.com.ralbenia.cliente.layout.ViewPagerAdapter;

import org.json.JSONObject;

/**
 * Tela inicial: pagina 0 e o dashboard (MainPortalFragment) e pagina 1 o menu de servicos
 * (MenuFragment). Pode ser aberta com o extra "push" (PushEntity) pela chamada de telemedicina.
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

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onBackPressed() {
        // Do menu, voltar leva ao dashboard.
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
     * Chamado ao final do login: o push recebido no extra vai para mPush, e a verificacao de
     * pushes da ProgressAppCompatActivity executa a sua acao. O extra e removido para rodar uma
     * unica vez.
     */
    public void startActivityPush() {
        PushEntity push = (PushEntity) getIntent().getSerializableExtra("push");
        if (push != null) {
            getIntent().removeExtra("push");
            mPush = push;
        }
    }

    /**
     * true quando a tela foi aberta pelo push de chamada de telemedicina (servico 2200).
     */
    public boolean isPushCallTelemedicina() {
        PushEntity push = (PushEntity) getIntent().getSerializableExtra("push");
        if (push != null && !TextUtils.isEmpty(push.tag)) {
            try {
                return new PushDataEntity(new JSONObject(push.tag)).id == 2200;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Nenhuma tela de tutorial existe no app: o dashboard e mostrado.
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
            // Uma instancia nova por tela: o newInstance() do dashboard devolve sempre o mesmo
            // objeto, que ainda pode estar preso a outra MainActivity.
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
