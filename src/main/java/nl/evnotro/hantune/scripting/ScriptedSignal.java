/*
 * Holds a signal value that scripts write directly, and pushes every write to registered
 * SignalListeners together with the stored timestamp. setValue keeps the previous timestamp, while
 * setValueAndTime replaces both value and timestamp. Changes to the active flag go to a separate
 * list of ReferenceStateListeners. Range, factor and unit are settable fields that never alter the
 * stored value. The signal reports no decimals, so bit and hex strings come from the value
 * truncated to a long.
 */
package nl.evnotro.hantune.scripting;

import datahandling.ReferenceStateListener;
import datahandling.Signal;
import datahandling.SignalListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Basis implementatie voor Signal, waarde wordt gemanaged op basis van input van
 * Script.
 */
public class ScriptedSignal implements Signal {

    private final String name;
    /**
     * Stored unscaled: getValue and getRawValue both return it without applying factor.
     */
    private double value;
    /**
     * Zero until setValueAndTime is called, because setValue leaves it unchanged.
     */
    private long timestamp;
    private final List<SignalListener> signalListeners;
    private final List<ReferenceStateListener> stateListeners;

    /**
     * Defaults describe a 0 to 1 range with factor 1 and an empty unit.
     */
    private double minimum = 0.0;
    private double maximum = 1.0;
    private double factor = 1.0;
    private String unit = "";
    private boolean active = true;

    public ScriptedSignal(String name) {
        this.name = name;
        this.signalListeners = new ArrayList<>();
        this.stateListeners = new ArrayList<>();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSource() {
        return Script.SOURCE;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public double getValue() {
        return value;
    }

    /**
     * Listeners receive the new value paired with whatever timestamp was stored before.
     */
    public void setValue(double value) {
        this.value = value;
        updateSignalListeners();
    }

    @Override
    public double getRawValue() {
        return value;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setValueAndTime(double value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
        updateSignalListeners();
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        updateStateListeners();
    }

    @Override
    public String getBitString(double value) {
        // hasDecimals always returns false, so the cast branch runs. For example, 3.7 truncates to
        // 3 and gives "11", while -1 gives sixty-four 1s because toBinaryString prints the two's
        // complement form.
        if (hasDecimals()) {
            return Long.toBinaryString(Double.doubleToRawLongBits(value));
        } else {
            return Long.toBinaryString((long) value);
        }
    }

    @Override
    public String getHexString(double value) {
        if (hasDecimals()) {
            return Long.toHexString(Double.doubleToRawLongBits(value));
        } else {
            // Same truncation as getBitString: 255.9 gives "ff", and -1 gives "ffffffffffffffff".
            return Long.toHexString((long) value);
        }
    }

    @Override
    public String getProtocolName() {
        return "Scripts";
    }

    @Override
    public double getMinimum() {
        return minimum;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    @Override
    public double getMaximum() {
        return maximum;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public double getFactor() {
        return factor;
    }

    public void setFactor(double factor) {
        this.factor = factor;
    }

    /**
     * Kept consistent with hasDecimals returning false.
     */
    @Override
    public int getDecimalCount() {
        return 0;
    }

    @Override
    public boolean hasDecimals() {
        return false;
    }

    @Override
    public void addListener(SignalListener listener) {
        signalListeners.add(listener);
    }

    @Override
    public void removeListener(SignalListener listener) {
        // Removes only the first occurrence when the same listener was added more than once.
        signalListeners.remove(listener);
    }

    private void updateSignalListeners() {
        // Listeners run synchronously on the caller's thread in registration order. A listener
        // added twice is notified twice.
        signalListeners.forEach(l -> l.valueUpdate(value, timestamp));
    }

    @Override
    public void addStateListener(ReferenceStateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    public void removeStateListener(ReferenceStateListener listener) {
        stateListeners.remove(listener);
    }

    private void updateStateListeners() {
        // Listeners get no arguments and must query isActive themselves.
        stateListeners.forEach(ReferenceStateListener::stateUpdate);
    }
}
