/*
 * Supplies a pager with the fragments of a list, one page per entry in list order; a position past
 * the end makes getItem throw.
 */
package media.mixer.app.navigationgesture.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The guide's pages, in the order of the list.
 */
public class SplashAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragmentList;

    public SplashAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
