/*
 * Holds the ball passing settings as stored in a preset and turns them into a BallPassing model
 * through getGameModel, passing the timeout on as the blink wait time. getBrightness falls back to
 * "Mid" when no brightness was given. That fallback is used both for the model and for the summary
 * text that getSpan builds. Only the six-argument constructor sets groups.
 */
package com.obdadex.roxs2.model.ballpassing;

import app.recycler.RecyclerUtils;

import app.settings.LevelNames;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import app.layout2.SequenceViewHelper;
import app.util3.SpanTextBuilder;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.game.GroupMacs;
import com.obdadex.roxs2.model.game.param.IBaseParameters;

import java.io.Serializable;
import java.util.List;

public class BallPassingParameters implements Serializable, IBaseParameters<BallPassing> {
    private static final long serialVersionUID = 897136827063523676L;

    /**
     * Stays 0 when the object is built with the four-argument constructor.
     */
    public long preset_id;
    // 回合数
    public int rounds;
    // 灯亮之后的等待时间
    public int timeout;
    // 亮度
    private final String brightness;
    // 颜色
    public List<String> colors;
    // 配置
    public List<GroupMacs> groups;

    public BallPassingParameters(int rounds, int time, String brightness, List<String> colors) {
        this.rounds = rounds;
        this.timeout = time;
        this.brightness = brightness;
        this.colors = colors;
    }

    public BallPassingParameters(long preset_id, int rounds, int timeout, String brightness, List<String> colors) {
        this.preset_id = preset_id;
        this.rounds = rounds;
        this.timeout = timeout;
        this.brightness = brightness;
        this.colors = colors;
    }

    public BallPassingParameters(long preset_id, int rounds, int timeout, String brightness, List<String> colors, List<GroupMacs> groups) {
        this.preset_id = preset_id;
        this.rounds = rounds;
        this.timeout = timeout;
        this.brightness = brightness;
        this.colors = colors;
        this.groups = groups;
    }

    public String getBrightness() {
        // Covers both null and empty, for example a preset saved without a brightness value.
        if (TextUtils.isEmpty(brightness)) {
            return "Mid";
        }
        return this.brightness;
    }

    /**
     * Builds two lines, the brightness label and then the timeout label, each followed by its
     * value in bold. bold is set to true before each value, and finish is called before the text
     * is returned.
     */
    public SpannableStringBuilder getSpan(Context context) {
        LevelNames levelNames = LevelNames.getInstance();
        SpanTextBuilder builder = new SpanTextBuilder();
        RecyclerUtils.appendLabel(context, R.string.sett_brightness, new StringBuilder(), "  ", builder);
        builder.bold = true;
        // The level name is looked up from the brightness key, so an unset brightness shows the
        // label for "Mid".
        builder.append(levelNames.getLabel(getBrightness()));
        builder.append("\n");
        RecyclerUtils.appendLabel(context, R.string.timeout, new StringBuilder(), "  ", builder);
        builder.bold = true;
        builder.append(SequenceViewHelper.formatValueWithUnit(context, String.valueOf(timeout)));
        builder.finish();
        return builder.text;
    }

    @Override
    public String toString() {
        return "BallPassingParameters{" +
                "preset_id=" + preset_id +
                ", rounds=" + rounds +
                ", timeout=" + timeout +
                ", colors=" + colors +
                '}';
    }

    @Override
    public BallPassing getGameModel(String title) {
        return new BallPassing(rounds, timeout, getBrightness(), colors, title);
    }
}
