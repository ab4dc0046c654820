/*
 * Shows news categories as selectable tags in a FlowLayout, marking the one whose dictionary key
 * equals the selected category id. newInstance passes the list and the id as arguments, onCreate
 * copies them once, and updateDictList refreshes a reused instance. Tapping a tag other than the
 * marked one removes this fragment and reports the tag's list index to the listener. The arrow
 * asks the hosting InformationsMainActivity to hide the overlay.
 */
package com.velnorel.youbiquan.ui.information;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.model.BisDictModel;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.base.widget.FlowLayout;

import app.inject.ViewInjector;

import java.util.ArrayList;

public class TopicCategoryFragment extends BaseFragment {
    private static final String DICT_LIST_KEY = "extra_dict_list";
    private static final String SELECTED_CATE_KEY = "extra_selected_topic_cate_id";

    @ViewInject(R.id.topic_category)
    private FlowLayout topicCategoryFlow;

    @ViewInject(R.id.more_arrow_view)
    private View moreArrowView;

    /**
     * The fragment's own list, filled by copying; it is null until onCreate reads the arguments.
     */
    private ArrayList<BisDictModel> dictList;
    private int selectedCateId;

    private LayoutInflater inflater;
    /**
     * List index of the marked tag; taps on that index are ignored.
     */
    private int            selectedIndex;

    private OnChooseTopicCategoryListener listener;

    public void setOnChooseTopicCategoryListener(OnChooseTopicCategoryListener listener) {
        this.listener = listener;
    }

    public static TopicCategoryFragment newInstance(ArrayList<BisDictModel> dictList, int selectedCateId) {
        TopicCategoryFragment fragment = new TopicCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DICT_LIST_KEY, dictList);
        bundle.putInt(SELECTED_CATE_KEY, selectedCateId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must run after onCreate, since it clears this.dictList. Every entry's selected flag is
     * reset, then set again by comparing the id's string form to each key; for example, id 3 marks
     * the entry with key "3". The flags are set on the model objects themselves, which addAll
     * shares with the caller's list. If no key matches, selectedIndex keeps its previous value.
     * Tags are redrawn only once views exist.
     */
    public void updateDictList(ArrayList<BisDictModel> dictList, int selectedCateId) {
        this.selectedCateId = selectedCateId;
        if (dictList != null) {
            this.dictList.clear();
            this.dictList.addAll(dictList);
        }

        for (int i = 0; i < this.dictList.size(); i++){
            this.dictList.get(i).setIsSelected(false);
            if (String.valueOf(this.selectedCateId).equals(this.dictList.get(i).getDictKeyValue())){
                this.selectedIndex = i;
                this.dictList.get(i).setIsSelected(true);
            }
        }

        if (topicCategoryFlow != null) {
            renderCategories();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The dictList == null check keeps a later onCreate of the same instance from overwriting
        // data given through updateDictList.
        if (bundle != null && dictList == null) {
            dictList = new ArrayList<>();
            ArrayList<BisDictModel> dictModels = (ArrayList<BisDictModel>) bundle.getSerializable(DICT_LIST_KEY);
            selectedCateId = bundle.getInt(SELECTED_CATE_KEY);
            updateDictList(dictModels,selectedCateId);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit_information_category_view;
    }

    @Override
    protected void findViews() {
        inflater = LayoutInflater.from(getActivity());

        ViewInjector.injectViews(this, rootView);

        moreArrowView.setOnClickListener(this);
        renderCategories();
    }

    @Override
    protected boolean isToolbarHidden() {
        return true;
    }

    private void renderCategories() {
        topicCategoryFlow.removeAllViews();
        for (int i = 0; i < dictList.size(); i++) {
            // Adds one row per entry in list order, so a tag's index equals its position in
            // dictList.
            View tagView = inflater.inflate(R.layout.row_tag_item, null);
            TextView nameTv = (TextView) tagView.findViewById(R.id.tag_name_tv);
            nameTv.setText(dictList.get(i).getDictKeyDesc());
            tagView.setSelected(dictList.get(i).isSelected());
            topicCategoryFlow.addView(tagView);

            final int index = i;
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment removes itself through the activity's fragment manager, because
                    // InformationsMainActivity added it there.
                    if(index != selectedIndex){
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.remove(TopicCategoryFragment.this);
                        ft.commit();

                        if(listener != null){
                            listener.onCategoryChosen(index);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the host activity is InformationsMainActivity.
        if(v == moreArrowView){
            ((InformationsMainActivity) getActivity()).hideTopicCategory();

        }
    }

    public interface OnChooseTopicCategoryListener {
        /**
         * selectedItem is the tapped tag's index in the list, not its dictionary key.
         */
        void onCategoryChosen(int selectedItem);
    }
}
