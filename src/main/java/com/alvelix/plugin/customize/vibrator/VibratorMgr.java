package com.alvelix.plugin.customize.vibrator;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import com.alvelix.plugin.PluginMgr;
import com.alvelix.plugin.utility.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简单震动管理器（API请求到原生的简单桥接）
 *
 * 设计目标：
 *  - 立即震动、可取消，不做后台节拍调度。
 *  - 兼容性强：旧系统使用传统API，新系统使用VibrationEffect。
 *  - 日志标签：Vibrator（符合Logcat规范）。
 */
public class VibratorMgr {
    private static VibratorMgr instance;

    // 使用的Android震动器对象
    private Vibrator mVibrator;
    private int mVibrateId = 0;
    private boolean mIsVibrating = false;

    public static VibratorMgr getInstance() {
        if (instance == null) {
            instance = new VibratorMgr();
        }
        return instance;
    }

    /**
     * 初始化震动器，根据API版本使用合适的服务。
     */
    public void init() {
        // Once a vibrator is obtained, init does nothing more. If it stays null, getVibrator calls
        // init again on every request.
        if (mVibrator != null) {
            return;
        }

        Context context = PluginMgr.getInstance();
        // API 31 and later obtain the default vibrator through VibratorManager; older versions use
        // VIBRATOR_SERVICE directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            if (vibratorManager != null) {
                mVibrator = vibratorManager.getDefaultVibrator();
            }
        } else {
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (mVibrator != null) {
            // hasAmplitudeControl exists only from API 26, so the version check must short-circuit
            // before it.
            LogUtils.getInstance().Log_xxxx("Vibrator", "init success, hasVibrator=" + mVibrator.hasVibrator() + ", hasAmplitudeControl=" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mVibrator.hasAmplitudeControl()));
        } else {
            LogUtils.getInstance().Log_xxxx("Vibrator", "init failed: vibrator service is null");
        }
    }

    public boolean hasVibrator() {
        Vibrator vibrator = getVibrator();
        return vibrator != null && vibrator.hasVibrator();
    }

    public boolean hasAmplitudeControl() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        Vibrator vibrator = getVibrator();
        return vibrator != null && vibrator.hasAmplitudeControl();
    }

    /**
     * 按毫秒震动。
     *
     * @param durationMs 震动时长（毫秒）
     */
    public void vibrate(long durationMs) {
        vibrate(durationMs, -1);
    }

    /**
     * 按毫秒和强度震动。
     *
     * @param durationMs 震动时长（毫秒）
     * @param intensity 强度值（1-255），小于等于0表示由系统默认设置
     */
    public void vibrate(long durationMs, int intensity) {
        // The id is bumped even when the call is skipped, so the ids in the log count requests
        // rather than vibrations actually played.
        mVibrateId++;
        int currentId = mVibrateId;
        Vibrator vibrator = getVibrator();
        if (vibrator == null || !vibrator.hasVibrator()) {
            LogUtils.getInstance().Log_xxxx("Vibrator", "vibrate skipped: no vibrator");
            return;
        }

        // The check comes before the cancel, so a call with no vibrator does not touch the running
        // state. The cancel also resets mIsVibrating before the new effect sets it again.
        cancelInternal();

        // 防止调用方传入0/负数导致“没震动”的错觉，给一个最小有效值方便联调。
        long safeDuration = durationMs <= 0 ? 10 : durationMs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                int amp = clampIntensity(intensity);
                // createOneShot rejects a non-positive duration or an amplitude outside 1..255
                // other than DEFAULT_AMPLITUDE. safeDuration and clampIntensity keep both within
                // range.
                VibrationEffect effect = VibrationEffect.createOneShot(safeDuration, amp);
                vibrator.vibrate(effect);
            } catch (Exception e) {
                LogUtils.getInstance().Log_xxxx("Vibrator", "VibrationEffect.createOneShot failed, fallback to legacy: " + e.getMessage());
                vibrator.vibrate(safeDuration);
            }
        } else {
            vibrator.vibrate(safeDuration);
        }

        mIsVibrating = true;
        LogUtils.getInstance().Log_xxxx("Vibrator", "vibrate id=" + currentId + " duration=" + safeDuration + "ms intensity=" + intensity + " api=" + Build.VERSION.SDK_INT);
    }

    /**
     * 按等级震动。
     *
     * @param level 震动等级（小于等于1=轻，2=中，其余=重）
     */
    public void vibrateFeedback(int level) {
        // Levels 1 or lower give 20 ms at 90, level 2 gives 40 ms at 160, and everything else
        // gives 60 ms at 255.
        if (level <= 1) {
            vibrate(20, 90);
            return;
        }
        if (level == 2) {
            vibrate(40, 160);
            return;
        }
        vibrate(60, 255);
    }

    /**
     * 按 Unity 侧传来的震动信息分发。
     *
     * 格式约定：
     *  - 空：默认震动
     *  - 以 "{" 或 "[" 开头：JSON 波形，交给 vibratePattern
     *  - 含 "-" 或 "$$"：序列，每组格式为 "振动时长-强度-停顿时长"（毫秒），多组用 "$$" 连接
     *  - 整数：0 为默认震动，1~4 为 Android 内置震动，其余按等级震动
     */
    public void vibrateByUnityMsg(String msg) {
        // 空或空白：使用默认震动
        if (msg == null || msg.trim().isEmpty()) {
            vibrate(20);
            return;
        }

        String trimmed = msg.trim();
        // JSON 波形：直接交给 vibratePattern 处理
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            vibratePattern(trimmed);
            return;
        }

        // Unity 序列："振动时长-强度-停顿时长" 或使用 "$$" 连接多个序列
        if (trimmed.contains("-") || trimmed.contains("$$")) {
            vibrateUnityPattern(trimmed);
            return;
        }

        // 整数：0 为默认震动，1~4 为内置震动，其余按等级
        int level = parseInt(trimmed, 0);
        switch (level) {
            case 0:
                vibrate(20);
                return;
            case 1:
                vibrateClick();
                return;
            case 2:
                vibrateDoubleClick();
                return;
            case 3:
                vibrateHeavyClick();
                return;
            case 4:
                vibrateTick();
                return;
            default:
                // This branch is reached only for levels above 4 (negatives take the sequence
                // path), so vibrateFeedback always plays the heavy 60 ms / 255 pattern here.
                // Non-numeric text parses to 0 and takes the default case.
                vibrateFeedback(level);
        }
    }

    /**
     * 点击震动。
     *
     * Android 官方 predefined 震动在高版本上通常是最可靠的触感反馈。
     * 如果系统不支持 predefined，就退化为极短的 one-shot。
     */
    public void vibrateClick() {
        vibratePredefined(VibrationEffect.EFFECT_CLICK, 20, "EFFECT_CLICK");
    }

    /**
     * 双击震动。
     */
    public void vibrateDoubleClick() {
        vibratePredefined(VibrationEffect.EFFECT_DOUBLE_CLICK, 40, "EFFECT_DOUBLE_CLICK");
    }

    /**
     * 重点击震动。
     */
    public void vibrateHeavyClick() {
        vibratePredefined(VibrationEffect.EFFECT_HEAVY_CLICK, 60, "EFFECT_HEAVY_CLICK");
    }

    /**
     * 轻触/节拍反馈震动。
     */
    public void vibrateTick() {
        vibratePredefined(VibrationEffect.EFFECT_TICK, 15, "EFFECT_TICK");
    }

    private void vibratePredefined(int effectId, long fallbackDurationMs, String tag) {
        mVibrateId++;
        int currentId = mVibrateId;
        Vibrator vibrator = getVibrator();
        if (vibrator == null || !vibrator.hasVibrator()) {
            LogUtils.getInstance().Log_xxxx("Vibrator", tag + " skipped: no vibrator");
            return;
        }

        cancelInternal();

        // Predefined effects need API 29 or later. They are also gated on amplitude control; when
        // that is absent the call falls through to a plain one-shot of fallbackDurationMs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && vibrator.hasAmplitudeControl()) {
            try {
                vibrator.vibrate(VibrationEffect.createPredefined(effectId));
                mIsVibrating = true;
                LogUtils.getInstance().Log_xxxx("Vibrator", tag + " id=" + currentId + " predefined");
                return;
            } catch (Exception e) {
                LogUtils.getInstance().Log_xxxx("Vibrator", tag + " predefined failed: " + e.getMessage());
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && vibrator.hasAmplitudeControl()) {
            try {
                vibrator.vibrate(VibrationEffect.createOneShot(fallbackDurationMs, VibrationEffect.DEFAULT_AMPLITUDE));
            } catch (Exception ignored) {
                vibrator.vibrate(fallbackDurationMs);
            }
        } else {
            vibrator.vibrate(fallbackDurationMs);
        }
        mIsVibrating = true;
        LogUtils.getInstance().Log_xxxx("Vibrator", tag + " id=" + currentId + " fallback " + fallbackDurationMs + "ms");
    }

    /**
     * 按JSON波形震动。
     *
     * @param json 震动波形的JSON表示
     */
    public void vibratePattern(String json) {
        mVibrateId++;
        int currentId = mVibrateId;
        Vibrator vibrator = getVibrator();
        if (vibrator == null || !vibrator.hasVibrator()) {
            LogUtils.getInstance().Log_xxxx("Vibrator", "vibratePattern skipped: no vibrator");
            return;
        }
        if (json == null || json.trim().isEmpty()) {
            LogUtils.getInstance().Log_xxxx("Vibrator", "vibratePattern skipped: empty json");
            return;
        }

        // Cancelling before parsing means malformed JSON still stops the current vibration without
        // starting a new one.
        cancelInternal();

        try {
            JSONObject obj;
            JSONArray patternArr;
            JSONArray amplitudesArr = null;
            // -1 plays the pattern once. An index of 0 or more loops from that timing index until
            // cancel.
            int repeat = -1;
            String trimmed = json.trim();
            if (trimmed.startsWith("{")) {
                obj = new JSONObject(trimmed);
                patternArr = obj.getJSONArray("pattern");
                if (obj.has("amplitudes")) {
                    amplitudesArr = obj.getJSONArray("amplitudes");
                }
                if (obj.has("repeat")) {
                    repeat = obj.getInt("repeat");
                }
            } else {
                patternArr = new JSONArray(trimmed);
            }

            long[] timings = new long[patternArr.length()];
            for (int i = 0; i < patternArr.length(); i++) {
                timings[i] = patternArr.getLong(i);
            }

            int[] amplitudes = null;
            if (amplitudesArr != null) {
                amplitudes = new int[amplitudesArr.length()];
                for (int i = 0; i < amplitudesArr.length(); i++) {
                    // Waveform amplitudes use 0 for "off", so they are clamped to 0..255 instead
                    // of being mapped to DEFAULT_AMPLITUDE. createWaveform throws when amplitudes
                    // and timings differ in length, and the catch below then falls back to the
                    // legacy call.
                    amplitudes[i] = clampWaveformAmplitude(amplitudesArr.getInt(i));
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    if (amplitudes != null) {
                        VibrationEffect effect = VibrationEffect.createWaveform(timings, amplitudes, repeat);
                        vibrator.vibrate(effect);
                    } else {
                        VibrationEffect effect = VibrationEffect.createWaveform(timings, repeat);
                        vibrator.vibrate(effect);
                    }
                } catch (Exception e) {
                    LogUtils.getInstance().Log_xxxx("Vibrator", "VibrationEffect.createWaveform failed, fallback to legacy: " + e.getMessage());
                    // The legacy API takes no amplitudes, so the fallback plays timings as
                    // alternating off/on segments at the default strength.
                    vibrator.vibrate(timings, repeat);
                }
            } else {
                vibrator.vibrate(timings, repeat);
            }

            mIsVibrating = true;
            LogUtils.getInstance().Log_xxxx("Vibrator", "vibratePattern id=" + currentId + " patternLen=" + timings.length + " repeat=" + repeat + " api=" + Build.VERSION.SDK_INT);
        } catch (Exception e) {
            LogUtils.getInstance().Log_xxxx("Vibrator", "vibratePattern json parse error: " + e.getMessage());
        }
    }

    /**
     * 取消震动。
     */
    public void cancel() {
        mVibrateId++;
        cancelInternal();
    }

    private void cancelInternal() {
        Vibrator vibrator = getVibrator();
        if (vibrator != null) {
            try {
                vibrator.cancel();
            } catch (Exception e) {
                LogUtils.getInstance().Log_xxxx("Vibrator", "cancel error: " + e.getMessage());
            }
        }
        mIsVibrating = false;
    }

    public boolean isVibrating() {
        return mIsVibrating;
    }

    private Vibrator getVibrator() {
        if (mVibrator == null) {
            init();
        }
        return mVibrator;
    }

    /**
     * Null or non-numeric input returns defaultValue; the NullPointerException from trim is caught
     * along with the parse error.
     */
    private int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 解析 Unity 侧的震动序列，并构建波形 pattern。
     *
     * 格式：
     *  - "振动时长-强度-停顿时长"：单组，时长单位为毫秒（限制在 0~10000），强度限制在 0~255
     *  - 多组使用 "$$" 连接
     *
     * 波形构建：
     *  - 最开始插入 0 表示立即开始
     *  - 振动时长大于 0 时追加 [振动时长, 强度]，停顿时长大于 0 时追加 [停顿时长, 0]
     *  - repeat=-1 只执行一次
     */
    private void vibrateUnityPattern(String unityMsg) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null || !vibrator.hasVibrator()) {
            LogUtils.getInstance().Log_xxxx("Vibrator", "vibrateUnityPattern skipped: no vibrator");
            return;
        }
        if (unityMsg == null || unityMsg.trim().isEmpty()) {
            LogUtils.getInstance().Log_xxxx("Vibrator", "vibrateUnityPattern skipped: empty value");
            return;
        }

        List<Long> timingList = new ArrayList<>();
        List<Integer> amplitudeList = new ArrayList<>();
        // 起始 0ms 表示立即执行
        timingList.add(0L);
        amplitudeList.add(0);

        // String.split takes a regex, so each "$" is escaped; unescaped, "$$" would match only
        // end-of-input and never split. Empty pieces from leading, trailing or doubled separators
        // are skipped below.
        String[] segments = unityMsg.split("\\$\\$");
        for (String seg : segments) {
            String trimmed = seg == null ? "" : seg.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            String[] parts = trimmed.split("-");
            // Fewer than three parts skips the group, and extra parts are ignored: "100-200-50-9"
            // uses only 100, 200 and 50. Unparseable numbers become 0, so that segment is left
            // out.
            if (parts.length < 3) {
                LogUtils.getInstance().Log_xxxx("Vibrator", "vibrateUnityPattern invalid group: " + trimmed);
                continue;
            }

            // Each vibrate or stop time is clamped to 0..10000 ms, and a value of 0 omits that
            // segment. Vibrate times stay at odd and stop times at even positions, as the legacy
            // pattern reads them: a 0 ms entry fills the place of an omitted one between two.
            long vibrateMs = clampLong(parseLong(parts[0], 0), 0, 10000);
            int amplitude = clampWaveformAmplitude(parseInt(parts[1], 0));
            long stopMs = clampLong(parseLong(parts[2], 0), 0, 10000);

            if (vibrateMs > 0) {
                if (timingList.size() % 2 == 0) {
                    timingList.add(0L);
                    amplitudeList.add(0);
                }
                timingList.add(vibrateMs);
                amplitudeList.add(amplitude);
            }

            if (stopMs > 0) {
                if (timingList.size() % 2 == 1) {
                    timingList.add(0L);
                    amplitudeList.add(0);
                }
                // 停顿时段 amplitude 设为 0，表示停顿
                timingList.add(stopMs);
                amplitudeList.add(0);
            }
        }

        // Size 1 means only the leading 0 entry is left, because every group was malformed or had
        // zero vibrate and stop times.
        if (timingList.size() <= 1) {
            LogUtils.getInstance().Log_xxxx("Vibrator", "vibrateUnityPattern skipped: no valid segment value=" + unityMsg);
            return;
        }

        long[] timings = new long[timingList.size()];
        int[] amplitudes = new int[amplitudeList.size()];
        for (int i = 0; i < timingList.size(); i++) {
            timings[i] = timingList.get(i);
            amplitudes[i] = amplitudeList.get(i);
        }

        // Cancelling only after parsing means an input with no valid group leaves any current
        // vibration running. vibratePattern cancels before it parses.
        cancelInternal();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                VibrationEffect effect = VibrationEffect.createWaveform(timings, amplitudes, -1);
                vibrator.vibrate(effect);
            } catch (Exception e) {
                LogUtils.getInstance().Log_xxxx("Vibrator", "vibrateUnityPattern createWaveform failed, fallback: " + e.getMessage());
                vibrator.vibrate(timings, -1);
            }
        } else {
            vibrator.vibrate(timings, -1);
        }

        mIsVibrating = true;
        LogUtils.getInstance().Log_xxxx("Vibrator", "vibrateUnityPattern value=" + unityMsg + " patternLen=" + timings.length);
    }

    /**
     * 将震动强度值转换为系统支持的有效范围
     * @param amplitude 原始震动强度值，小于等于0表示使用默认强度，大于255表示使用最大强度
     * @return 转换后的震动强度值，范围在1-255之间，-1表示使用默认强度
     */
    private int clampIntensity(int amplitude) {
        // 0 or below maps to DEFAULT_AMPLITUDE (-1), so the system picks the strength. Values
        // above 255 are capped because one-shot amplitudes top out at 255.
        if (amplitude <= 0) {
            return VibrationEffect.DEFAULT_AMPLITUDE;
        }
        return amplitude > 255 ? 255 : amplitude;
    }

    /**
     * 将长整型数值限制在指定的最小值和最大值之间
     * @param value 需要限制的长整型值
     * @param minValue 限制范围的最小值
     * @param maxValue 限制范围的最大值
     * @return 如果原始值小于最小值，则返回最小值；如果原始值大于最大值，则返回最大值；否则返回原始值
     */
    private long clampLong(long value, long minValue, long maxValue) {
        if (value < minValue) {
            return minValue;
        }
        if (value > maxValue) {
            return maxValue;
        }
        return value;
    }

    /**
     * 将波形幅度值限制在0-255范围内
     * @param amplitude 原始幅度值，可能超出有效范围
     * @return 返回限制后的幅度值，小于0返回0，大于255返回255，否则返回原值
     */
    private int clampWaveformAmplitude(int amplitude) {
        if (amplitude < 0) {
            return 0;
        }
        return amplitude > 255 ? 255 : amplitude;
    }
}
