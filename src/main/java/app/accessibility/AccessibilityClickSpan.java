/*
 * A clickable text span that, on click, packs its span id into a Bundle under a fixed key and
 * forwards that Bundle, with the action id given at construction, to its listener.
 */
package app.accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

public final class AccessibilityClickSpan extends ClickableSpan {
  private final int spanId;
  private final ClickActionListener actionListener;
  private final int actionId;

  public AccessibilityClickSpan(int spanId, ClickActionListener actionListener, int actionId) {
    this.spanId = spanId;
    this.actionListener = actionListener;
    this.actionId = actionId;
  }

  @Override
  public void onClick(View view) {
    Bundle bundle = new Bundle();
    bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
    actionListener.onSpanClicked(actionId, bundle);
  }
}
