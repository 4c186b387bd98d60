// Stand-in for com.google.android.gms.vision.MultiProcessor (Play services Vision, which needs
// Google Play services and stays out of this build): gives each item that a Detector finds its own
// Tracker (from the Factory), keyed by the item's id in the detections, and drives it frame by
// frame; an item missing for more than maxGapFrames frames (3 unless set) is done.
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

public class MultiProcessor<T> implements Detector.Processor<T> {

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final MultiProcessor<T> processor;

        public Builder(Factory<T> factory) {
            if (factory == null) {
                throw new IllegalArgumentException("No factory supplied.");
            }
            processor = new MultiProcessor<>(factory);
        }

        public Builder<T> setMaxGapFrames(int maxGapFrames) {
            if (maxGapFrames < 0) {
                throw new IllegalArgumentException("Invalid max gap: " + maxGapFrames);
            }
            processor.maxGapFrames = maxGapFrames;
            return this;
        }

        public MultiProcessor<T> build() {
            return processor;
        }
    }

    private static class Tracked<T> {
        Tracker<T> tracker;
        int gap;
    }

    private final Factory<T> factory;
    private final SparseArray<Tracked<T>> tracked = new SparseArray<>();
    private int maxGapFrames = 3;

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void release() {
        for (int i = 0; i < tracked.size(); i++) {
            tracked.valueAt(i).tracker.onDone();
        }
        tracked.clear();
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            if (tracked.get(id) == null) {
                Tracked<T> t = new Tracked<>();
                t.tracker = factory.create(item);
                t.tracker.onNewItem(id, item);
                tracked.append(id, t);
            }
        }
        Set<Integer> gone = new HashSet<>();
        for (int i = 0; i < tracked.size(); i++) {
            int id = tracked.keyAt(i);
            Tracked<T> t = tracked.valueAt(i);
            if (items.get(id) == null) {
                t.gap++;
                if (t.gap >= maxGapFrames) {
                    t.tracker.onDone();
                    gone.add(id);
                } else {
                    t.tracker.onMissing(detections);
                }
            } else {
                t.gap = 0;
                t.tracker.onUpdate(detections, items.get(id));
            }
        }
        for (int id : gone) {
            tracked.delete(id);
        }
    }
}
