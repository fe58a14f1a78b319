/*
 * Shooter game settings as kept with a preset: rounds, delay, timeout, brightness and colours,
 * plus an optional preset id and MAC group list. getGameModel turns them into a Shooter, and
 * getSpan renders brightness, delay and timeout as three labelled lines for display. Brightness is
 * final and is read only through getBrightness, which substitutes "Mid" when it is null or empty,
 * so both consumers always get a value.
 */
package com.obdadex.roxs2.model.shooter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.obdadex.roxs2.R;
import com.obdadex.roxs2.model.game.param.IBaseParameters;

import java.io.Serializable;
import java.util.List;

import app.layout2.SequenceViewHelper;
import app.settings.LevelNames;
import app.util3.SpanTextBuilder;

public class ShooterParameters implements Serializable, IBaseParameters<Shooter> {

    private static final long serialVersionUID = 8244731056185875506L;

    public List<String> colors;

    public int rounds;

    public double delay;

    /**
     * 亮度
     */
    private final String brightness;

    public double timeout;

    public long preset_id;

    /**
     * 配對 list
     */
    public List<ShooterMacs> groups;

    public ShooterParameters(long preset_id, int rounds, double delay, double timeout, String brightness, List<String> colors, List<ShooterMacs> groups) {
        this.preset_id = preset_id;
        this.rounds = rounds;
        this.delay = delay;
        this.timeout = timeout;
        this.brightness = brightness;
        this.colors = colors;
        this.groups = groups;
    }

    /**
     * Leaves preset_id at 0 and groups at null.
     */
    public ShooterParameters(int rounds, double delay, double timeout, String brightness, List<String> colors) {
        this.rounds = rounds;
        this.delay = delay;
        this.timeout = timeout;
        this.brightness = brightness;
        this.colors = colors;
    }

    @Override
    public String toString() {
        // Brightness is left out of this text.
        return "{" +
                "\"preset_id\":" + preset_id +
                ",\"rounds\":" + rounds +
                ",\"timeout\":" + timeout +
                ",\"delay\":" + delay +
                ",\"colors\":" + colors +
                ",\"groups\":" + groups +
                '}';
    }

    @Override
    public Shooter getGameModel(String presetTitle) {
        // getBrightness is passed rather than the field, so an empty brightness reaches the
        // Shooter as "Mid".
        return new Shooter(rounds, delay, timeout, getBrightness(), colors, presetTitle);
    }

    /**
     * @return Span 的內容：Brightness、Delay、Timeout 各一行
     */
    public SpannableStringBuilder getSpan(Context context) {
        LevelNames levelNames = LevelNames.getInstance();

        SpanTextBuilder sb = new SpanTextBuilder();

        sb.append(context.getString(R.string.sequence_brightness) + "  ");
        sb.boldNext = true;
        sb.append(levelNames.getLabel(getBrightness()));
        sb.append("\n");

        sb.append(context.getString(R.string.delay) + "  ");
        sb.boldNext = true;
        // delay and timeout are passed as their Double.toString text, for example 1.5 or 2.0.
        sb.append(SequenceViewHelper.formatValueWithUnit(context, String.valueOf(delay)));
        sb.append("\n");

        sb.append(context.getString(R.string.timeout) + "  ");
        sb.boldNext = true;
        sb.append(SequenceViewHelper.formatValueWithUnit(context, String.valueOf(timeout)));
        // The last line gets no trailing newline, and finish runs before spannable is returned.
        sb.finish();
        return sb.spannable;
    }

    public String getBrightness() {
        if (TextUtils.isEmpty(brightness)) {
            return "Mid";
        }
        return brightness;
    }
}
