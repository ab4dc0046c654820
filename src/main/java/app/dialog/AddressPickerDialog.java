/*
 * Runs a bottom dialog that walks the user through province, city and area lists fetched by
 * ApiEndpoints, and reports the three names once an area is tapped. One ListView serves all three
 * levels. Each load method either refills it from the list kept in memory or fetches a fresh list,
 * then swaps in that level's adapter and sets currentLevel, so item clicks read positions against
 * whatever list is shown. refreshTabs rebuilds the tab strip from the three selected fields and
 * keeps tabLevels parallel to the tab titles, which lets a tab click map its position back to a
 * level. onCreate must build the adapters and views before refreshTabs and loadInitialData use
 * them.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import app.address.AreaAdapter;
import app.address.CityAdapter;
import app.address.ProvinceAdapter;
import app.callback.ResponseCallback;

import api.ApiEndpoints;

import com.velnorel.base.widget.TabsContainerView;
import com.velnorel.common.utils.CollectionUtils;
import com.zx.datamodels.common.response.DataResponse;
import com.zx.datamodels.store.entity.Areas;
import com.zx.datamodels.store.entity.Cities;
import com.zx.datamodels.store.entity.Provinces;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择器
 */
public class AddressPickerDialog extends Dialog {

    /**
     * Level codes stored in currentLevel and tabLevels; the switch statements in the click
     * listeners branch on them.
     */
    private static final int LEVEL_PROVINCE = 1;
    private static final int LEVEL_CITY = 2;
    private static final int LEVEL_AREA = 3;

    /**
     * Level of the list being shown. Each load method sets it when it puts its list in the list
     * view.
     */
    private int currentLevel = LEVEL_PROVINCE;

    private View closeButton;
    private ListView listView;
    private TabsContainerView tabsView;
    private View loadingView;

    /**
     * Last list loaded for each level. A load called with resetCursor false reuses its list when
     * it is non-empty instead of fetching again.
     */
    private List<Provinces> provinces = new ArrayList<>();
    private List<Cities> cities = new ArrayList<>();
    private List<Areas> areas = new ArrayList<>();

    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private AreaAdapter areaAdapter;

    /**
     * Current choices. refreshTabs reads them to decide how many tabs exist, and the tab click
     * listener relies on them being non-null whenever the city or area tab is present.
     */
    private Provinces selectedProvince;
    private Cities selectedCity;
    private Areas selectedArea;

    /**
     * Level of each tab, index for index with the titles that refreshTabs passes to tabsView.
     */
    private List<Integer> tabLevels = new ArrayList<>();
    private AreaSelectedListener listener;

    public AddressPickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setListener(AreaSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Preselects a path; loadInitialData then opens at the deepest level that the preselection
     * allows.
     */
    public AddressPickerDialog(Context context, Provinces selectedProvince,
            Cities selectedCity, Areas selectedArea,
            AreaSelectedListener listener)
    {
        this(context);
        this.selectedProvince = selectedProvince;
        this.selectedCity = selectedCity;
        this.selectedArea = selectedArea;
        this.listener = listener;
    }

    public AddressPickerDialog(Context context) {
        this(context, R.style.bottom_dialog);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_dialog_address_picker);

        // The adapters must exist before refreshTabs runs, because it pushes the selections into
        // them.
        provinceAdapter = new ProvinceAdapter(getContext());
        cityAdapter = new CityAdapter(getContext());
        areaAdapter = new AreaAdapter(getContext());

        initViews();

        bindListeners();

        refreshTabs();

        loadInitialData();

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Takes half the screen height by integer division, e.g. 1921 pixels gives 960.
        params.height = displaymetrics.heightPixels / 2;
        window.setAttributes(params);
    }

    /**
     * With province, city and area all set, opens the area list of the city; with only province
     * and city set, opens the city list of the province. A province without a city is not enough,
     * so the province list is shown. Each call passes resetCursor true, so the first load always
     * fetches.
     */
    private void loadInitialData() {
        if(this.selectedProvince != null && this.selectedCity != null) {
            if(this.selectedArea != null) {
                loadAreas(this.selectedCity.getCity(), true);
            }else{
                loadCities(this.selectedProvince.getProvince(), true);
            }
        }else{
            loadProvinces(true);
        }
    }

    private void initViews() {
        closeButton = findViewById(R.id.close_btn);
        tabsView = (TabsContainerView) findViewById(R.id.tabsContainer);
        tabsView.setWrapContent(true);
        tabsView.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.g_text_size_13sp));
        listView = (ListView) findViewById(R.id.address_listView);
        loadingView = findViewById(R.id.loading_view);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tabsView.setOnTabItemClickListener(new TabsContainerView.OnTabItemClickListener() {
            @Override
            public boolean onTabItemClick(int position) {
                // Tabs exist only for levels the selections allow, so selectedProvince is set
                // whenever the city tab can be clicked and selectedCity whenever the area tab can.
                // resetCursor false shows the kept list without fetching when it has items.
                int level = tabLevels.get(position);
                switch (level) {
                    case LEVEL_PROVINCE:
                        loadProvinces(false);
                        break;
                    case LEVEL_CITY:
                        loadCities(selectedProvince.getProvince(), false);
                        break;
                    case LEVEL_AREA:
                        loadAreas(selectedCity.getCity(), false);
                        break;
                }
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (currentLevel) {
                    case LEVEL_PROVINCE:
                        // Tapping the province already chosen keeps the city and area choices and
                        // reopens the kept cities on tab 1. A different province clears the lower
                        // choices and fetches its cities.
                        if(selectedProvince != null && selectedProvince.getProvince().equals(provinceAdapter.getItem(position).getProvince())) {
                            loadCities(selectedProvince.getProvince(), false);
                            tabsView.setSelection(1);
                        }else{
                            selectedProvince = provinceAdapter.getItem(position);
                            selectedCity = null;
                            selectedArea = null;
                            refreshTabs();

                            loadCities(selectedProvince.getProvince(), true);// Load cities
                        }
                        break;
                    case LEVEL_CITY:
                        // Same rule one level down: the chosen city reopens the kept areas on tab
                        // 2, while another city clears the area and fetches its areas.
                        if(selectedCity != null && selectedCity.getCity().equals(cityAdapter.getItem(position).getCity())) {
                            loadAreas(selectedCity.getCity(), false);
                            tabsView.setSelection(2);
                        }else{
                            selectedCity = cityAdapter.getItem(position);
                            selectedArea = null;
                            refreshTabs();

                            loadAreas(selectedCity.getCity(), true);// Load areas
                        }
                        break;
                    case LEVEL_AREA:
                        // An area tap ends the flow: the tabs and row marks are updated, the
                        // listener gets the three names, and the dialog closes.
                        selectedArea = areaAdapter.getItem(position);
                        refreshTabs();
                        areaAdapter.notifyDataSetChanged();
                        if(listener != null) {
                            listener.onAreaSelected(selectedProvince.getProvince(), selectedCity.getCity(), selectedArea.getArea());
                        }
                        dismiss();
                        break;
                }
            }
        });
    }

    /**
     * Builds titles and levels together. Each selected level adds its name and unlocks the next
     * level, and the first unselected level gets the prompt title. The last tab is the one
     * selected: with a province chosen and no city, the titles are [province, prompt], the levels
     * [1, 2] and the selection 1. With all three chosen there are three tabs, and the third shows
     * the area name.
     */
    private void refreshTabs() {
        tabLevels.clear();
        List<String> tabNames = new ArrayList<>();

        tabLevels.add(LEVEL_PROVINCE);
        if(selectedProvince == null) {// 未选择省份
            tabNames.add("请选择");
            tabsView.setTabTitlesWithSelection(tabNames, 0);
        }else{//已选择省份
            // Tells the adapter which row to mark as chosen.
            provinceAdapter.setSelectedProvince(selectedProvince);

            tabNames.add(selectedProvince.getProvince());

            tabLevels.add(LEVEL_CITY);

            if(selectedCity == null) {
                tabNames.add("请选择");
                tabsView.setTabTitlesWithSelection(tabNames, 1);
            }else{
                cityAdapter.setSelectedCity(selectedCity);

                tabNames.add(selectedCity.getCity());
                tabLevels.add(LEVEL_AREA);

                if (selectedArea != null) {
                    areaAdapter.setSelectedArea(selectedArea);
                    tabNames.add(selectedArea.getArea());
                    tabsView.setTabTitlesWithSelection(tabNames, 2);
                } else {
                    tabNames.add("请选择");
                    tabsView.setTabTitlesWithSelection(tabNames, 2);
                }
            }
        }
    }

    /**
     * Shows provinces from memory when some are kept and resetCursor is false; otherwise it shows
     * the loading view and fetches. On a successful response the kept list is replaced, even by an
     * empty one, and only then does currentLevel change, so the list view keeps its previous level
     * until data arrives. An unsuccessful response leaves the list and the level untouched, and
     * onFinish hides the loading view.
     */
    private void loadProvinces(boolean resetCursor) {
        if(!CollectionUtils.isEmpty(provinces) && !resetCursor) {
            currentLevel = LEVEL_PROVINCE;
            listView.setAdapter(provinceAdapter);
            provinceAdapter.clearItems();
            provinceAdapter.addItems(provinces);
            provinceAdapter.notifyDataSetChanged();
        }else {
            loadingView.setVisibility(View.VISIBLE);
            ApiEndpoints.pullProvinces(getContext(), "network_else_cache", new ResponseCallback() {
                @Override
                protected void onSuccess(Object o) {
                    handleResponse((DataResponse) o);
                }

                protected void handleResponse(DataResponse<List<Provinces>> response) {
                    if(response.success()) {
                        List<Provinces> beans = response.getData();
                        provinces.clear();
                        if(!CollectionUtils.isEmpty(beans)) {
                            provinces.addAll(beans);
                        }
                        currentLevel = LEVEL_PROVINCE;
                        listView.setAdapter(provinceAdapter);
                        provinceAdapter.clearItems();
                        provinceAdapter.addItems(provinces);
                        provinceAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onFinish() {
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Same flow as loadProvinces, for the cities of the given province name. The kept cities are
     * not tied to a province, so callers pass resetCursor true whenever the province changes.
     */
    private void loadCities(String province, boolean resetCursor) {
        if(!CollectionUtils.isEmpty(cities) && !resetCursor) {
            currentLevel = LEVEL_CITY;
            listView.setAdapter(cityAdapter);
            cityAdapter.clearItems();
            cityAdapter.addItems(cities);
            cityAdapter.notifyDataSetChanged();
        }else {
            loadingView.setVisibility(View.VISIBLE);
            ApiEndpoints.pullCities(getContext(), province, "network_else_cache", new ResponseCallback() {
                @Override
                protected void onSuccess(Object o) {
                    handleResponse((DataResponse) o);
                }

                protected void handleResponse(DataResponse<List<Cities>> response) {
                    if(response.success()) {
                        List<Cities> beans = response.getData();
                        cities.clear();
                        if(!CollectionUtils.isEmpty(beans)) {
                            cities.addAll(beans);
                        }
                        currentLevel = LEVEL_CITY;
                        listView.setAdapter(cityAdapter);
                        cityAdapter.clearItems();
                        cityAdapter.addItems(cities);
                        cityAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onFinish() {
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Same flow, for the areas of the given city name; callers pass resetCursor true whenever the
     * city changes.
     */
    private void loadAreas(String city, boolean resetCursor) {
        if(!CollectionUtils.isEmpty(areas) && !resetCursor) {
            currentLevel = LEVEL_AREA;
            listView.setAdapter(areaAdapter);
            areaAdapter.clearItems();
            areaAdapter.addItems(areas);
            areaAdapter.notifyDataSetChanged();
        }else {
            loadingView.setVisibility(View.VISIBLE);
            ApiEndpoints.pullAreas(getContext(), city, "network_else_cache", new ResponseCallback() {
                @Override
                protected void onSuccess(Object o) {
                    handleResponse((DataResponse) o);
                }

                protected void handleResponse(DataResponse<List<Areas>> response) {
                    if(response.success()) {
                        List<Areas> beans = response.getData();
                        areas.clear();
                        if(!CollectionUtils.isEmpty(beans)) {
                            areas.addAll(beans);
                        }
                        currentLevel = LEVEL_AREA;
                        listView.setAdapter(areaAdapter);
                        areaAdapter.clearItems();
                        areaAdapter.addItems(areas);
                        areaAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onFinish() {
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Receives the chosen names just before the dialog is dismissed.
     */
    public interface AreaSelectedListener {
        void onAreaSelected(String province, String city, String area);
    }
}
