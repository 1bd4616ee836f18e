/*
 * Switches screens inside MainActivity in two ways. navigate replaces the fragment in a given
 * container and adds an untagged back-stack entry without touching fragmentStack. showMainFrag
 * instead adds the fragment over app_child_layout, records it in fragmentStack and tags its
 * back-stack entry. pageBack pops the newest back-stack entry and one fragmentStack entry
 * together. The overloads that take no activity or manager read MainActivity.Instance, which must
 * be set before they run.
 */
package com.melnodex.child.story4tv.view.utils;

import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story4tv.R;
import com.melnodex.child.story4tv.view.activity.MainActivity;
import com.melnodex.core.utils.StringUtil;

import java.util.Stack;

public class NavigationUtils {

    static final String Tag = "FragmentControl";

    public static final String MAIN_FRAGMENT = "TabFragment";

    enum FragType {
        Type_Main_Flag, Type_Sub_Flag, Type_Content_Flag,
    }

    /**
     * Mirrors fragments opened through showFragment as (tag, fragment) pairs, newest on top. It is
     * static, so it lives for the whole process.
     */
    static Stack<Pair<String, Fragment>> fragmentStack = new Stack<Pair<String, Fragment>>();

    /**
     * 使用Fragment做页面切换
     */
    public static final void navigate(int resId, Fragment fragment) {
        navigate(MainActivity.Instance, resId, fragment);
    }

    public static final void navigate(FragmentActivity activity, int resId,
                                      Fragment fragment) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        navigate(fragmentManager, resId, fragment);
    }

    public static final void navigate(FragmentManager fragmentManager,
                                      int resId, Fragment fragment) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(resId, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, at the cost that the change may not be restored.
        ft.commitAllowingStateLoss();
    }

    public final static boolean pageBack() {
        return pageBack(MainActivity.Instance);
    }

    public final static boolean pageBack(FragmentActivity activity) {
        return pageBack(activity.getSupportFragmentManager(), 1);
    }

    /**
     * 回退栈条目多于skip时，弹出最上面的一页
     *
     * @param skip 至少保留的回退栈条目数
     */
    public final static boolean pageBack(FragmentManager fragmentManager,
                                         int skip) {
        try {
            // With the default skip of 1, nothing is popped while one or no entry remains, so the
            // first screen stays. For example, 3 entries pop to 2 and return true.
            if (fragmentManager.getBackStackEntryCount() > skip) {
                // Popping by the newest entry's id with POP_BACK_STACK_INCLUSIVE removes exactly
                // that one entry.
                fragmentManager.popBackStack(fragmentManager
                                .getBackStackEntryAt(
                                        fragmentManager.getBackStackEntryCount() - 1)
                                .getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                NavigationUtils.popFragment(1);
                return true;
            }
        } catch (Throwable e) {
            // Any failure is logged and reported as false, the same result as having nothing to
            // pop.
            AppLog.e("NavigationUtil", e);
        }
        return false;
    }

    public static boolean showMainFrag(Fragment fragment, String ftag) {
        return showMainFragAnimation(fragment, ftag, 0);
    }

    public static boolean showMainFragAnimation(Fragment fragment, String ftag,
                                                int animId) {
        try {
            // Errors while building or committing the transaction are caught here and turned into
            // false.
            return showFragment(fragment, ftag, FragType.Type_Main_Flag, animId);
        } catch (Throwable t) {
            AppLog.e(Tag, "show main fragement error");
            return false;
        }
    }

    private static boolean showFragment(Fragment fragment, String ftag,
                                        FragType fragFlag, int animId) {
        FragmentTransaction ft = MainActivity.Instance
                .getSupportFragmentManager().beginTransaction();
        // An animId of 0 keeps the default enter animation; the exit animation is always 0.
        if (animId != 0) {
            ft.setCustomAnimations(animId, 0);
        }
        // Sub fragments go into realtabcontent; the main and content types share app_child_layout.
        if (fragFlag == FragType.Type_Sub_Flag) {
            ft.add(R.id.realtabcontent, fragment, ftag);
        } else {
            ft.add(R.id.app_child_layout, fragment, ftag);
        }
        // The hide runs before the push, so it hides the entry second from the top of the old
        // stack. With [A, B], adding C hides A and leaves B shown.
        if (fragmentStack.size() > 1) {
            ft.hide(fragmentStack.get(fragmentStack.size() - 2).second);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(ftag);
        // The pair is pushed before commit, so fragmentStack already lists the new screen when
        // this returns.
        pushFragment(fragment, ftag);
        ft.commitAllowingStateLoss();
        return true;
    }

    static void pushFragment(Fragment fragment, String ftag) {
        Pair<String, Fragment> pa = new Pair<String, Fragment>(ftag, fragment);
        fragmentStack.push(pa);
    }

    public static Fragment getFragment(String tag) {
        if (StringUtil.isNullOrEmpty(tag)) {
            return null;
        }
        // Scans from the bottom, so with duplicate tags the oldest match is returned.
        for (int i = 0; i < fragmentStack.size(); i++) {
            Pair<String, Fragment> pa = fragmentStack.get(i);
            if (pa.first.equals(tag)) {
                return pa.second;
            }
        }
        return null;
    }

    static void popFragment(int count) {
        for (int i = 0; i < count; i++) {
            // Asking to pop more than the stack holds logs one error per missing entry instead of
            // throwing.
            if (fragmentStack.size() > 0) {
                Pair<String, Fragment> pa = fragmentStack.pop();
                AppLog.d(Tag, "pop fragment:" + pa.first);
            } else {
                AppLog.e(Tag, "pop fragment error");
            }
        }
    }

    static void popAllFragment() {
        fragmentStack.clear();
    }

    public static Fragment getTopFragment() {
        if (fragmentStack.size() > 0) {
            return fragmentStack.get(fragmentStack.size() - 1).second;
        } else {
            return null;
        }
    }

    public static String getTopFragmentName() {
        if (fragmentStack.size() > 0) {
            return fragmentStack.get(fragmentStack.size() - 1).first;
        } else {
            // An empty stack reports MAIN_FRAGMENT as the top name.
            return MAIN_FRAGMENT;
        }
    }
}
