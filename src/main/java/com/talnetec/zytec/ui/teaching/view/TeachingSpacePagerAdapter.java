/*
 * Supplies one fragment per teaching space to a ViewPager, choosing the fragment class from the
 * space's type and passing its related id as an argument. instantiateItem keys fragments by space
 * id rather than by position, reusing a fragment already held by the FragmentManager under that
 * tag. Because getItemPosition returns POSITION_NONE for every page, each data change makes the
 * pager rebuild all pages, and each rebuilt page finds its fragment again by space id.
 */
package com.talnetec.zytec.ui.teaching.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.talnetec.zytec.App;
import com.talnetec.zytec.ui.teaching.course.CourseSpaceFragment;
import com.talnetec.zytec.ui.teaching.model.TSpace;
import com.talnetec.zytec.ui.teaching.recomend.RecomendFragment;
import com.talnetec.zytec.ui.teaching.teacher.TeacherSpaceFragment;

import java.util.List;

public class TeachingSpacePagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fm;
    private List<TSpace> spaceList;


    public TeachingSpacePagerAdapter(FragmentManager fm, List<TSpace> spaceList) {
        super(fm);
        this.spaceList = spaceList;
        this.fm = fm;
    }


    /**
     * Takes over the base class lookup, which keys by position, so reordering spaces keeps each
     * space with its own fragment; this transaction is committed at once, allowing state loss.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 获取每个Fragment的唯一TAG
        final String fragmentTag = spaceList.get(position).getId();

        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            // 如果找不到该Fragment，则说明是第一次被实例化，于是创建并添加进来
            fragment = getItem(position);
            ft.add(container.getId(), fragment, fragmentTag);
        } else if (!fragmentTag.equals(fragment.getTag())) {
            // 如果找到了该Fragment但是Tag不匹配，则把原有的删除，并把新参数的重新添加进来
            ft.remove(fragment);
            fragment = getItem(position);
            ft.add(container.getId(), fragment, fragmentTag);
        }

        ft.attach(fragment);
        ft.commitAllowingStateLoss();
        return fragment;
    }


    @Override
    public Fragment getItem(int position) {
        TSpace space = spaceList.get(position);
        String tab_type = space.getType();
        Fragment mainFragment = null;
        // The type string picks the fragment class; any other type yields null.
        if (tab_type.equals("recommend")) {
            mainFragment = new RecomendFragment();
        } else if (tab_type.equals("course")) {
            mainFragment = new CourseSpaceFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("tcourse_id", space.getRelbevanceId());//课程id
            mainFragment.setArguments(bundle);
        } else if (tab_type.equals("teacher")) {
            mainFragment = new TeacherSpaceFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("tteacher_id", space.getRelbevanceId());//导师id
            mainFragment.setArguments(bundle);
        }
        App.Logger.e("ttt",space.getId());
        return mainFragment;
    }


    @Override
    public int getCount() {
        return spaceList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return spaceList.get(position).getDisplayName();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        App.Logger.e("111","111");
        if (object instanceof Fragment) {
            App.Logger.e("2222","2222");
        }

        super.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(View container) {
        super.finishUpdate(container);
        App.Logger.e("vvvvv","uuuuu");
    }

    @Override
    public int getItemPosition(Object object) {
        App.Logger.e("333","333");
        if (object instanceof Fragment) {
            App.Logger.e("444","444");
        }

        // Marks every page as changed, so notifyDataSetChanged destroys and re-creates all pages
        // instead of keeping them at their old positions.
        return POSITION_NONE;
    }
}
