/*
 * Shows a dim-themed dialog that lists athletes in a vertical RecyclerView, with one row per
 * Athlete drawn by AthleteAdapter. The constructor copies the given list and looks up views from
 * the dialog_athlete_picker layout. It hands close-button clicks and row clicks to two dispatch
 * objects, each built with code 3 and this dialog. Callers assign the public listener to receive
 * PickerCallback events.
 */
package app.athletes;

import app.callback.ListenerHub;
import app.listeners.TertiaryViewClickRouter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.Athlete;
import com.obdadex.roxs2.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选手选择对话框
 * 
 * 这是一个用于显示和选择练习者的对话框
 * 用户可以通过这个对话框查看所有练习者并选择其中一个
 */
public final class AthletePickerDialog extends BaseDialog {

    /** 练习者列表的RecyclerView */
    public final RecyclerView recyclerView;
    /** 练习者适配器 */
    public final AthleteAdapter adapter;
    /** 关闭按钮 */
    public final TextView closeButton;

    /** 回调监听器 */
    public PickerCallback listener;



    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param athletes 练习者列表
     */
    public AthletePickerDialog(Context context, List<Athlete> athletes) {
        super(context, R.style.Theme_RoxsDialog_Dim);
        // The adapter is backed by this copy, so adding to or removing from the caller's list
        // afterwards does not change the rows.
        ArrayList athleteList = new ArrayList(); // 创建练习者列表
        View.OnClickListener clickListener = new TertiaryViewClickRouter(3, this); // 点击监听器
        
        athleteList.addAll(athletes); // 添加练习者到列表
        
        this.recyclerView = findViewById(R.id.rv_acc); // 获取RecyclerView
        this.closeButton = findViewById(R.id.tv_close); // 获取关闭按钮
        this.adapter = new AthleteAdapter(R.layout.item_athlete_picker, athleteList); // 创建适配器
        
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext())); // 设置布局管理器
        this.recyclerView.setAdapter(this.adapter); // 设置适配器
        // The close button and row taps use different dispatch classes, but both get code 3 and
        // this dialog, and they can reach the public fields above through it.
        this.closeButton.setOnClickListener(clickListener); // 设置关闭按钮点击监听器
        this.adapter.setOnItemClickListener(new ListenerHub(3, this)); // 设置项目点击监听器
    }

    /**
     * 回调接口
     * 
     * 用于处理选择练习者的回调
     */
    public interface PickerCallback {
        /**
         * The listener is null until a caller assigns it, so any code that calls these methods has
         * to check it first.
         */
        void onPlayerSelected(Athlete player);

        void onAddAthlete();

        void onReSelectPlayer();
    }

    /**
     * 获取布局资源ID
     * 
     * @return 布局资源ID
     */
    @Override
    public final int getLayoutResId() {
        return R.layout.dialog_athlete_picker;
    }
}
