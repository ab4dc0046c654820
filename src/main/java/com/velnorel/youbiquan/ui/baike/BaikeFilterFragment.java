/*
 * Builds a two-level category filter panel for the encyclopedia list. setData stores a region type
 * and a category list, then renderCategories fills the first container with a title bar and a
 * three-column grid of top-level entries. Tapping a top entry either records its id as the chosen
 * filter or, when it has children, records its locate value and fills the second container with a
 * grid of those children, whose taps record the child id. cateId and locate are the shared
 * selection state, and the reset and confirm buttons hand them to the hosting BaikeActivity.
 * setData must run only after findViews and shouldLoadContent, because rendering uses the injected
 * containers and the inflater.
 */
package com.velnorel.youbiquan.ui.baike;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.fentefen.youbiquan.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnorel.base.common.viewContainer.CustomContainerGridLayout;
import com.velnorel.base.ui.fragment.BaseFragment;
import com.velnorel.common.utils.CollectionUtils;
import com.velnorel.common.utils.DensityUtils;
import com.zx.datamodels.goods.bean.entity.GoodsCategory;

import app.inject.ViewInjector;

import app.util.IntegerUtils;

import goods.GoodsCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 百科类目过滤fragment
 *
 */
public class BaikeFilterFragment extends BaseFragment {

    /**
     * Injected by ViewInjector in findViews, so these stay null until that call.
     */
    @ViewInject(R.id.reset_btn) private View resetBtn;
    @ViewInject(R.id.sure_btn) private View sureBtn;
    @ViewInject(R.id.category_layout_1) private LinearLayout categoryLayout1;
    @ViewInject(R.id.category_layout_2) private LinearLayout categoryLayout2;

    // 地区类型
    private static final int REGION_TYPE = 3;

    /**
     * Compared with REGION_TYPE to choose the first title label and to decide whether the first
     * entry is selected automatically.
     */
    private int regionType;
    /**
     * Padding in pixels for the first-level grid, converted from 5dp in shouldLoadContent; it is 0
     * before that call.
     */
    private int itemMargin;

    /*当前选择分类Id*/
    private int cateId;
    /*当前选中地区*/
    private String locate;

    /**
     * Title text that shows the chosen top entry's name; it is replaced on every render, and reset
     * clears it.
     */
    private TextView categoryRightTv;
    /**
     * Stays null when the category list is empty, because no grid is built; reset checks for null
     * before using it.
     */
    private GoodsCategoryAdapter categoryAdapter;

    /**
     * Title text of the second-level bar, replaced each time a top entry with children is chosen.
     */
    private TextView subCategoryRightTv;
    private GoodsCategoryAdapter subCategoryAdapter;

    /*分类数据*/
    private List<GoodsCategory> categories = new ArrayList<GoodsCategory>();

    /**
     * Created in shouldLoadContent; both renderCategories and selectTopCategory need it.
     */
    private LayoutInflater inflater;

    public static BaikeFilterFragment newInstance() {
        return new BaikeFilterFragment();
    }
    /**
     * Clears the old selection and drops both adapters before rendering, so reset cannot act on
     * grids built for earlier data. A null or empty list leaves the fragment's own list empty, and
     * no grid is built.
     */
    public void setData(int regionType, List<GoodsCategory> categories) {
        this.regionType = regionType;
        this.cateId = 0;
        this.locate = null;
        this.categoryAdapter = null;
        this.subCategoryAdapter = null;
        this.categories.clear();
        if(!CollectionUtils.isEmpty(categories)) {
            this.categories.addAll(categories);
        }
        renderCategories();
    }

    /**
     * @Description 渲染类目数据
     */
    private void renderCategories() {
        // Both containers are emptied first, so a second setData call never stacks grids on top of
        // the old ones.
        categoryLayout1.removeAllViews();
        categoryLayout2.removeAllViews();

        // With no categories nothing is shown and categoryAdapter stays null.
        if(categories.size() > 0) {
            // 一级标签
            View topTagTitle  = inflater.inflate(R.layout.main_term_title_bar, null);
            topTagTitle.findViewById(R.id.term_left_icon).setVisibility(View.GONE);
            topTagTitle.findViewById(R.id.term_right_icon).setVisibility(View.GONE);
            TextView leftTv = (TextView) topTagTitle.findViewById(R.id.term_left_tv);
            categoryRightTv = (TextView) topTagTitle.findViewById(R.id.term_right_tv);
            categoryRightTv.setTextColor(getResources().getColor(R.color.orange));
            if(regionType == REGION_TYPE) {
                leftTv.setText("地区");
            } else {
                leftTv.setText("分类");
            }
            categoryLayout1.addView(topTagTitle);

            // Top entries are laid out three per row; taps arrive as positions into categories
            // through the listener below.
            CustomContainerGridLayout layout = new CustomContainerGridLayout(getActivity());
            LinearLayout.LayoutParams categotyLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(categotyLp);
            layout.setPadding(itemMargin, itemMargin, itemMargin, itemMargin);
            layout.setColumnCount(3);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            categoryAdapter = new GoodsCategoryAdapter(getActivity());
            layout.setAdapter(categoryAdapter);
            layout.setOnItemClickListener(new CustomContainerGridLayout.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                   // 选择标签
                   selectTopCategory(position);
                }
            });
            categoryAdapter.setItems(categories);
            categoryAdapter.notifyDataSetChanged();

            categoryLayout1.addView(layout);
            // Only in region mode is the first entry selected at once, so its child grid, if it
            // has one, appears without a tap. In other modes nothing is selected until the user
            // taps.
            if(regionType == REGION_TYPE) {
                //选择第一位地区
                selectTopCategory(0);
            }
        }
    }

    /**
     * A leaf entry sets cateId, clears locate and removes the second-level grid. An entry with
     * children sets only locate and rebuilds the
     * second-level grid, so cateId keeps its old value until a child is tapped. position must be a
     * valid index into categories.
     */
    private void selectTopCategory(int position) {
        categoryRightTv.setText(categories.get(position).getCateName());
        categoryAdapter.setSelectedIndex(position);
        categoryAdapter.notifyDataSetChanged();

        //检测是否存在子分类
        List<GoodsCategory> subCategories = categories.get(position).getChildCategories();
        if(CollectionUtils.isEmpty(subCategories)) {
            //叶子节点,无子结点
            cateId = IntegerUtils.intOrZero(categories.get(position).getCateId());
            locate = null;
            categoryLayout2.removeAllViews();
        } else {
            //子分类
            locate = categories.get(position).getCateLocate();
            // The old child grid is removed before the new one is added, so at most one
            // second-level grid exists at a time.
            categoryLayout2.removeAllViews();
            //二级标签
            View topTagTitle  = inflater.inflate(R.layout.main_term_title_bar, null);
            topTagTitle.findViewById(R.id.term_left_icon).setVisibility(View.GONE);
            topTagTitle.findViewById(R.id.term_right_icon).setVisibility(View.GONE);
            TextView leftTv = (TextView) topTagTitle.findViewById(R.id.term_left_tv);
            subCategoryRightTv = (TextView) topTagTitle.findViewById(R.id.term_right_tv);
            subCategoryRightTv.setTextColor(getResources().getColor(R.color.orange));
            // 二级标签
            leftTv.setText("分类");
            categoryLayout2.addView(topTagTitle);

            //二级分类
            CustomContainerGridLayout subCategoryLayout = new CustomContainerGridLayout(getActivity());
            LinearLayout.LayoutParams categotyLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            subCategoryLayout.setLayoutParams(categotyLp);
            // Unlike the first-level grid, this grid gets no padding.
            subCategoryLayout.setColumnCount(3);
            subCategoryLayout.setOrientation(LinearLayout.HORIZONTAL);
            subCategoryAdapter = new GoodsCategoryAdapter(getActivity());
            subCategoryLayout.setAdapter(subCategoryAdapter);
            subCategoryLayout.setOnItemClickListener(new CustomContainerGridLayout.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    //选择子分类标签
                    subCategoryRightTv.setText(subCategoryAdapter.getItem(position).getCateName());
                    cateId = IntegerUtils.intOrZero(subCategoryAdapter.getItem(position).getCateId());
                    subCategoryAdapter.setSelectedIndex(position);
                    subCategoryAdapter.notifyDataSetChanged();
                }
            });
            subCategoryAdapter.setItems(subCategories);
            subCategoryAdapter.notifyDataSetChanged();

            categoryLayout2.addView(subCategoryLayout);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_baike_right_menu;
    }

    @Override
    protected boolean shouldLoadContent() {
        // These run before views are bound, which is why setData depends on this method having
        // run.
        itemMargin = DensityUtils.dpToPx(getActivity(), 5);
        inflater = LayoutInflater.from(getActivity());
        return true;
    }

    @Override
    protected void findViews() {
        ViewInjector.injectViews(this, rootView);
    }

    @Override
    protected void bindListeners() {
        resetBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When a second-level grid exists, reset selects the first top entry again, so locate
            // may take that entry's locate value while cateId is forced back to 0. Without a child
            // grid the top grid simply shows no selection.
            case R.id.reset_btn:
                //重置
                this.cateId = 0;
                this.locate = null;
                if(categoryAdapter != null) {
                    if(subCategoryAdapter != null) {
                        categoryAdapter.setSelectedIndex(0);
                        selectTopCategory(0);
                        this.cateId = 0;
                    } else {
                        categoryAdapter.setSelectedIndex(-1);
                    }
                    categoryAdapter.notifyDataSetChanged();
                }
                if(subCategoryAdapter != null) {
                    subCategoryAdapter.setSelectedIndex(-1);
                    subCategoryAdapter.notifyDataSetChanged();
                }

                // The top title is blanked even when reset has just selected the first entry.
                if(categoryRightTv != null) {
                    categoryRightTv.setText("");
                }
                ((BaikeActivity)getActivity()).applyCategoryFilter(this.cateId, this.locate);
                break;
            case R.id.sure_btn:
                ((BaikeActivity)getActivity()).applyCategoryFilter(this.cateId, this.locate);
                break;
            default:
                break;
        }
    }
}
