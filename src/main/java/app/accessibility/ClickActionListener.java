package app.accessibility;

import android.os.Bundle;

/** Receives the action of an activated AccessibilityClickSpan, with the span id in the bundle. */
public interface ClickActionListener {
  boolean onSpanClicked(int actionId, Bundle arguments);
}
