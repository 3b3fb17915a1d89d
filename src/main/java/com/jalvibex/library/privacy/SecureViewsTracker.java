package com.jalvibex.library.privacy;

import com.jalvibex.library.TriggerContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The regions that the video must hide, as each view that shows some (a WebView's hidden
 * elements) reports them, with the time of each report. Regions are hidden from the time they
 * are reported until one second after the next report of their view, so a frame drawn a little
 * before or after a report hides both places. A view's own regions stay until it reports none.
 */
public class SecureViewsTracker implements TriggerContext {
    private static final long KEEP_MS = 1000;

    private static class Update {
        final Object owner;
        final long time;
        final int orientation;
        final List<SecureRegion> regions;

        Update(Object owner, long time, int orientation, List<SecureRegion> regions) {
            this.owner = owner;
            this.time = time;
            this.orientation = orientation;
            this.regions = regions;
        }
    }

    private final List<Update> updates = new ArrayList<>();

    /**
     * The regions the owner shows from now on (none to clear them), with the screen turned as
     * orientation says (a Configuration.ORIENTATION_ value).
     */
    public synchronized void setRegions(Object owner, List<SecureRegion> regions, int orientation) {
        long now = System.currentTimeMillis();
        updates.add(new Update(owner, now, orientation, regions));
        for (int i = updates.size() - 1; i >= 0; i--) {
            Update next = next(i);
            Update update = updates.get(i);
            if (next != null ? next.time < now - KEEP_MS : update.regions.isEmpty() && update.time < now - KEEP_MS) {
                updates.remove(i);
            }
        }
    }

    /**
     * The regions shown at any time between fromMs and toMs; the whole screen when one of them
     * was reported with the screen turned otherwise than orientation.
     */
    public synchronized ProtectionResult getProtection(long fromMs, long toMs, int orientation) {
        ProtectionResult result = new ProtectionResult();
        for (int i = 0; i < updates.size(); i++) {
            Update update = updates.get(i);
            Update next = next(i);
            if (update.time <= toMs && (next == null || next.time + KEEP_MS >= fromMs) && !update.regions.isEmpty()) {
                result.regions.addAll(update.regions);
                result.type = update.orientation != orientation ? ProtectionType.WholeScreen
                        : result.type == ProtectionType.WholeScreen ? result.type : ProtectionType.Regions;
            }
        }
        return result;
    }

    /**
     * The regions shown now.
     */
    @Override
    public synchronized int getCount() {
        int count = 0;
        for (int i = 0; i < updates.size(); i++) {
            count += next(i) == null ? updates.get(i).regions.size() : 0;
        }
        return count;
    }

    /**
     * When the regions shown now were last changed.
     */
    @Override
    public synchronized long getLastChangeTime() {
        return updates.isEmpty() ? 0 : updates.get(updates.size() - 1).time;
    }

    private Update next(int index) {
        for (int i = index + 1; i < updates.size(); i++) {
            if (updates.get(i).owner == updates.get(index).owner) {
                return updates.get(i);
            }
        }
        return null;
    }
}
