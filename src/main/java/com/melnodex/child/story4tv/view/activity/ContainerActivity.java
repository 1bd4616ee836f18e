/*
 * Opens a fragment, chosen by an integer code, inside a generic container screen.
 * startCartoonCategory packs into the launch intent the code, a bundle built from a CommonBean and
 * the bean's name. onCreate reads the code back, builds the matching fragment, hands it the bundle
 * as arguments and adds it to the container view.
 */
package com.melnodex.child.story4tv.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.data.CommonBean;
import com.melnodex.child.story4tv.view.frg.CartoonCategoryFragment;

public class ContainerActivity extends FragmentActivity {

    /**
     * Intent extra keys shared by the launcher and onCreate, so both sides must use these same
     * constants.
     */
    public static final String PARAM_FRG = "PARAM_FRG";
    public static final String PARAM_BEAN = "PARAM_BEAN";
    public static final String PARAM_TITLE = "PARAM_TITLE";

    public static final int FRG_CARTOON_CATEGORY = 1;

    private Fragment frg;

    public static void startCartoonCategory(Activity mContext, CommonBean bean, String fmPath, int fmFrom) {
        Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtra(PARAM_FRG, FRG_CARTOON_CATEGORY);
        Bundle bundle = bean.toBundle(fmPath, fmFrom);
        intent.putExtra(PARAM_BEAN, bundle);
        intent.putExtra(PARAM_TITLE, bean.mName);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        Intent intent = getIntent();
        // A missing extra yields -1, which matches no case, so frg stays null and no fragment is
        // added.
        int type = intent.getIntExtra(PARAM_FRG, -1);
        switch (type) {
            case FRG_CARTOON_CATEGORY:
                Bundle bundle = getIntent().getBundleExtra(PARAM_BEAN);
                CommonBean.getBeanFmBundle(bundle);
                frg = new CartoonCategoryFragment();
                if (frg != null) {
                    frg.setArguments(bundle);
                }
                break;
        }

        // On recreation savedInstanceState is non-null and the fragment manager restores the
        // fragment added earlier by itself; adding again would stack a second copy in v_container.
        if (frg != null && savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.v_container, frg);
            transaction.commit();
        }
    }
}
