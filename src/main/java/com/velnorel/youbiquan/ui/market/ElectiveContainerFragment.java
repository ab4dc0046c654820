/*
 * Hosts a toolbar and a child container that switches between a read-only list of followed items
 * and an edit fragment for the same items. shouldLoadContent reads the arguments from newInstance,
 * and for TYPE_SELF it replaces the user id with the signed-in user. initLayout then builds the
 * toolbar, and findViews adds the list as the first child. The edit item toggles between the two:
 * showEditFragment swaps in the editor, while finishEditing asks the editor to save and, in its
 * callback, swaps the list back and refreshes it if anything changed. The editing flag drives the
 * toolbar, back navigation and title together.
 */
package com.velnorel.youbiquan.ui.market;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import cc.fentefen.youbiquan.R;

import com.velnorel.base.ui.SearchDialogActivity;
import com.velnorel.base.ui.fragment.BaseFragment;

import app.search.MarketSearchFragment;
import app.util.StatEvents;
import app.prefs.UserPrefs;

public class ElectiveContainerFragment extends BaseFragment {

    /**
     * TYPE_SELF is the top-level list of the signed-in user; TYPE_DETAIL is a pushed page for a
     * given user, with a back arrow.
     */
    public static final int TYPE_SELF = 0;
    public static final int TYPE_DETAIL = 1;
    /**
     * finishEditing finds the editor in the child fragment manager through TAG_EDIT.
     */
    public static final String TAG_EDIT = "edit_stock_order";
    public static final String TAG_VIEW = "view_stock_order";

    private int type;
    private long userId;
    /**
     * Both children are detached and reattached rather than replaced, so each keeps its instance
     * while hidden.
     */
    private CollectionListFragment viewFragment;
    private ElectiveEditFragment editFragment;
    //是否处于编辑状态
    private boolean editing;

    /**
     * Without these arguments, the type falls back to TYPE_SELF in shouldLoadContent, so the
     * fragment shows the signed-in user.
     */
    public static ElectiveContainerFragment newInstance( int type, long userId) {
        ElectiveContainerFragment fragment = new ElectiveContainerFragment();
        Bundle args = new Bundle();
        args.putInt("extra_type",type) ;
        args.putLong("extra_uid",userId) ;
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isEditing() {
        return editing;
    }

    @Override
    protected boolean shouldLoadContent() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            type = bundle.getInt("extra_type",TYPE_SELF) ;
            userId = bundle.getLong("extra_uid") ;
        }
        //如果是第一层则显示当前用户信息
        if(type == TYPE_SELF) {
            userId = UserPrefs.getUserId(getActivity()) ;
        }
        return true ;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_layout_activity_container;
    }

    @Override
    protected void initLayout() {
        updateTitle();
        // Both items carry only an icon. The edit item's visibility is settled at the end of this
        // method.
        toolbar.addMenuItemWithIcon(0,R.id.menu_elective_edit,1,"",R.drawable.stock_edit_icon);
        toolbar.addMenuItemWithIcon(0,R.id.menu_elective_search,1,"",R.drawable.app_titlebar_search);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.menu_elective_search) {
                    StatEvents.logEventWithLabel(getActivity(),"click_search_stock_btn_210","自选");
                    SearchDialogActivity.start(getActivity(),MarketSearchFragment.newInstanceByType(4),getString(R.string.search_collections_hint));
                } else if (item.getItemId() == R.id.menu_elective_edit) {
                    // While editing, the same item saves and closes the editor instead of opening
                    // it.
                    if(editing) {
                        finishEditing();
                    }  else {
                        showEditFragment();
                    }
                }
                return false;
            }
        });

        // On the detail page, back saves and returns to the list while editing, rather than
        // closing the activity with the changes unsent.
        if(type == TYPE_DETAIL) {
            toolbar.setNavigationIcon(R.drawable.app_titlebar_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(editing)  {
                        finishEditing();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        }
        //是否为当前用户
        if(UserPrefs.isCurrentUser(getActivity(),userId)) {
            // Editing is offered only for the signed-in user's own list.
            toolbar.getMenu().findItem(R.id.menu_elective_edit).setVisible(true);
        } else {
            toolbar.getMenu().findItem(R.id.menu_elective_edit).setVisible(false);
        }
    }

    /**
     * Picks one of five titles from type, ownership and editing. The TYPE_SELF titles keep leading
     * spaces, while the detail titles, shown beside a back arrow, do not.
     */
    private void updateTitle() {
       if(type == TYPE_DETAIL) {
           if(UserPrefs.isCurrentUser(getActivity(),userId)) {
               if(editing) {
                   toolbar.setTitleText("编辑自选");
               }  else {
                   toolbar.setTitleText("我的自选");
               }
           } else  {
               toolbar.setTitleText("TA的自选");
           }
       } else {
           if(editing) {
               toolbar.setTitleText("  编辑自选");
           } else  {
               toolbar.setTitleText("  自选");
           }
       }
    }

    /**
     * If no editor is attached under TAG_EDIT, nothing happens and the editing flag is unchanged.
     * The swap back waits for the editor's callback, which may come after a network round trip or
     * not at all if the save fails.
     */
    public void finishEditing() {
        ElectiveEditFragment editFragment = (ElectiveEditFragment) getChildFragmentManager().findFragmentByTag(TAG_EDIT);
        if(editFragment != null) {
            editFragment.saveChanges(new ElectiveEditFragment.OnEditFinishedListener() {
                @Override
                public void onFinished(boolean changed) {
                    showViewFragment();
                    if(changed) {
                       // Reloads only when the editor reports changes, so closing an untouched
                       // editor sends no request.
                       viewFragment.refreshData();
                    }
                }
            });
        }
    }

    /**
     * Returns the toolbar to list mode: search and edit are visible, edit shows the pencil icon,
     * editing is cleared and the title is recomputed.
     */
    private void showViewFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        fragmentTransaction.detach(editFragment);
        if (viewFragment == null) {
            viewFragment = CollectionListFragment.newInstance( type);
            fragmentTransaction.add(io.rong.imkit.R.id.container,
                    viewFragment, TAG_VIEW);
        } else {
            fragmentTransaction.attach(viewFragment);
        }
        // Allowing state loss lets this swap run from an asynchronous save callback even after the
        // host's state was saved.
        fragmentTransaction.commitAllowingStateLoss();
        toolbar.getMenu().findItem(R.id.menu_elective_search).setVisible(true);
        toolbar.getMenu().findItem(R.id.menu_elective_edit).setVisible(true);
        toolbar.setItemIcon(toolbar.getMenu().findItem(R.id.menu_elective_edit),R.drawable.stock_edit_icon);
        editing = false ;
        updateTitle();
    }

    /**
     * Search is hidden while editing. On the detail page the edit item is hidden too, leaving back
     * as the way to save; on the top level it turns into a save icon.
     */
    private void showEditFragment() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        fragmentTransaction.detach(viewFragment);
        if (editFragment == null) {
            editFragment = ElectiveEditFragment.newInstance(type);
            fragmentTransaction.add(io.rong.imkit.R.id.container,
                    editFragment, TAG_EDIT);
        } else {
            fragmentTransaction.attach(editFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
        editing = true ;
        toolbar.getMenu().findItem(R.id.menu_elective_search).setVisible(false);
        if(type ==  TYPE_DETAIL) {
            toolbar.getMenu().findItem(R.id.menu_elective_edit).setVisible(false);
        }  else {
            toolbar.setItemIcon(toolbar.getMenu().findItem(R.id.menu_elective_edit),R.drawable.stock_save_icon);
        }
        updateTitle();
    }

    @Override
    protected void findViews() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        viewFragment = CollectionListFragment.newInstance( userId);
        fragmentTransaction.add(io.rong.imkit.R.id.container,
                viewFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
