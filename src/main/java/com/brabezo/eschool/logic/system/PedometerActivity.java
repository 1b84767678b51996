/*
 * Shows a wave gauge of the current step count against a target, with an encouragement message
 * chosen from their ratio. The count is fixed at 1000 and the target starts at 2000. A SeekBar,
 * shown or hidden by setClick, sets the target to progress times 100 and refreshes the message.
 * The wave animates only while the screen is resumed.
 */
package com.brabezo.eschool.logic.system;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brabezo.eanxin.R;
import com.brabezo.eschool.logic.base.BaseActivity;
import com.brabezo.eschool.logic.common.TopBar;
import com.brabezo.eschool.logic.common.widget.sticky.WaterWaveView;

/**
 * 运动计步
 */
public class PedometerActivity extends BaseActivity {

    private WaterWaveView mWaterWaveView;// 波浪控件
    private TextView msgTV;// 消息提示

    private int nowFlow;// 当前进度
    private int allFlow;// 总进度
    private float level;// 级别
    private SeekBar sbAll;
    private boolean sbIsShow;// 进度条是否显示
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_pedometer);
        initHeadView();
        init();
    }

    /**
     * 初始化头部
     */
    private  void initHeadView() {
        mTopBar=new TopBar(this);
        mTopBar.setPathName("运动计步");
    }

    /**
     * 初始化View
     */
    private void init() {
        msgTV = (TextView) findViewById(R.id.message_pedometer_msg);
        mWaterWaveView = (WaterWaveView) findViewById(R.id.more_pedometer_wave);
        allFlow = 2000;
        mWaterWaveView.setAllFlow(allFlow);
        // 1000 of 2000 gives level 0.5, so the first message is the halfway one.
        nowFlow = 1000;
        mWaterWaveView.setNowFlow(nowFlow);

        setMsg();

        sbAll = (SeekBar) findViewById(R.id.message_pedomete_seek);
        sbAll.setOnSeekBarChangeListener(sbListener);
    }

    /**
     * 历史记录
     * @param v
     */
    public void historyClick(View v) {
    }

    /**
     * 显示或隐藏目标设置进度条
     * @param v
     */
    public void setClick(View v) {
        // The button label names the next action, and sbIsShow flips after each tap.
        if (sbIsShow) {
            sbAll.setVisibility(View.GONE);
            ((TextView) v).setText("设置目标");
        }else {
            sbAll.setVisibility(View.VISIBLE);
            ((TextView) v).setText("完成设置");
        }
        sbIsShow = !sbIsShow;
    }

    private SeekBar.OnSeekBarChangeListener sbListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 30 sets the target to 3000, and 1000/3000 is about 0.33, the second
            // message. Progress 0 gives a float division by zero, so level becomes Infinity and
            // the red goal-reached text shows.
            mWaterWaveView.setAllFlow(allFlow = (progress * 100));
            setMsg();
        }
    };

    /**
     * 设置鼓励话
     */
    private void setMsg() {
        // Each branch checks an upper bound in rising order, so the first bound above level picks
        // the text.
        level = nowFlow * 1.0f / allFlow;
        // Reset on every call so red stays only while level is at least 1.
        msgTV.setTextColor(Color.WHITE);
        if (level < 0.13) {
            msgTV.setText("太懒啦！");
        } else if (level < 0.4) {
            msgTV.setText("运动量不足哦！");
        } else if (level < 0.6) {
            msgTV.setText("加油已经一半了！");
        } else if (level < 0.8) {
            msgTV.setText("GoGoGo再加把劲！");
        } else if (level < 1) {
            msgTV.setText("快完成了成绩不错！");
        } else {
            msgTV.setTextColor(Color.RED);
            msgTV.setText("恭喜目标已达成！");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mWaterWaveView.startWave();
        // Forces a redraw with the current values.
        mWaterWaveView.invalidate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the animation while the screen is not visible.
        mWaterWaveView.stopWave();
    }
}
