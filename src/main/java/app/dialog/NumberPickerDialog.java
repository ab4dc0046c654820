/*
 * Shows a bottom dialog that lists a fixed set of strings in a RecyclerView, with one row
 * optionally marked and scrolled into view. The constructor copies the items and the starting
 * index. onCreate builds TextItemAdapter with this dialog and the listener, so a row tap in the
 * adapter both dismisses the dialog and reports the string.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnorel.common.utils.CollectionUtils;

import cc.fentefen.youbiquan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择对话框[ 有限选择的文本项目 ]
 */
public class NumberPickerDialog extends Dialog {

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private View closeButton;
    private TextView titleView;

    /**
     * -1 means no row is marked and no scroll happens; any other value is passed on as a row
     * position.
     */
    private int selectedIndex = -1;
    private List<String> items = new ArrayList<>();

    private TextItemAdapter adapter;
    private String title;

    private ItemSelectedListener listener;

    public NumberPickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public NumberPickerDialog(Context context, List<String> items, String title, int selectedIndex, ItemSelectedListener listener) {
        this(context, R.style.bottom_dialog);
        this.selectedIndex = selectedIndex;
        this.title = title;
        // A null or empty list leaves the dialog with no rows.
        if(!CollectionUtils.isEmpty(items)) {
            this.items.clear();
            this.items.addAll(items);
        }
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_dialog_numerical_picker);

        titleView = (TextView) findViewById(R.id.title_tv);
        closeButton = findViewById(R.id.close_btn);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adapter = new TextItemAdapter(getContext(), this, listener);

        recyclerView.setAdapter(adapter);

        adapter.setItems(items);

        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // The mark is set before notifyDataSetChanged so that the first bind already shows it.
        if(selectedIndex != -1) {
            adapter.setSelectedPosition(selectedIndex);
        }

        adapter.notifyDataSetChanged();

        if(selectedIndex != -1) {
            recyclerView.scrollToPosition(selectedIndex);
        }

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Up to five rows wrap their content. More rows fix the height at two fifths of the
        // screen, multiplying before dividing, e.g. 1920 pixels gives 768.
        if (items.size() <= 5) {
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            params.height = displaymetrics.heightPixels * 2 / 5;
        }
        window.setAttributes(params);

    }

    public interface ItemSelectedListener {
        void onItemSelected(String item);
    }
}
