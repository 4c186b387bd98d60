// Stand-in for com.google.android.gms.vision.Tracker (Play services Vision, which needs Google Play
// services and stays out of this build): follows one detected item across frames; a MultiProcessor
// calls onNewItem when it appears, onUpdate for each frame holding it, onMissing for a frame
// without it, and onDone once it is gone.
package com.google.android.gms.vision;

public class Tracker<T> {

    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
