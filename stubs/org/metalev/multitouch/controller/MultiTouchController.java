// Replacement for the multitouch controller library that PuzzleView drags its pieces with (the
// library is not served by the registry), written from PuzzleView's calls alone: a one-finger drag
// that moves the selected object by the finger's offset and passes scale and angle through.
package org.metalev.multitouch.controller;

import android.view.MotionEvent;

public class MultiTouchController<T> {

    private final MultiTouchObjectCanvas<T> objectCanvas;
    private final PointInfo currentPoint = new PointInfo();
    private final PositionAndScale startPosition = new PositionAndScale();
    private final PositionAndScale newPosition = new PositionAndScale();
    private T selectedObject;
    private float startX;
    private float startY;

    public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    /**
     * Only the first pointer's position moves the object, and pointer downs and ups take no part,
     * so two fingers never scale or rotate it here, unlike the library, which pinches and turns
     * objects with them.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        currentPoint.set(event);
        if (action == MotionEvent.ACTION_DOWN) {
            selectedObject = objectCanvas.getDraggableObjectAtPoint(currentPoint);
            if (selectedObject != null) {
                objectCanvas.selectObject(selectedObject, currentPoint);
                objectCanvas.getPositionAndScale(selectedObject, startPosition);
                startX = currentPoint.getX();
                startY = currentPoint.getY();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (selectedObject != null) {
                PositionAndScale s = startPosition;
                newPosition.set(s.xOff + currentPoint.getX() - startX, s.yOff + currentPoint.getY() - startY,
                        s.updateScale, s.scale, s.updateScaleXY, s.scaleX, s.scaleY, s.updateAngle, s.angle);
                objectCanvas.setPositionAndScale(selectedObject, newPosition, currentPoint);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            currentPoint.down = false;
            if (selectedObject != null) {
                selectedObject = null;
                objectCanvas.selectObject(null, currentPoint);
            }
        }
        return true;
    }

    /**
     * The touch points of one event.
     */
    public static class PointInfo {
        private int numPoints;
        private float[] xs = new float[0];
        private float[] ys = new float[0];
        private float[] pressures = new float[0];
        private boolean down;

        private void set(MotionEvent event) {
            numPoints = event.getPointerCount();
            xs = new float[numPoints];
            ys = new float[numPoints];
            pressures = new float[numPoints];
            for (int i = 0; i < numPoints; i++) {
                xs[i] = event.getX(i);
                ys[i] = event.getY(i);
                pressures[i] = event.getPressure(i);
            }
            down = event.getActionMasked() != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_CANCEL;
        }

        public void set(PointInfo other) {
            numPoints = other.numPoints;
            xs = other.xs.clone();
            ys = other.ys.clone();
            pressures = other.pressures.clone();
            down = other.down;
        }

        public boolean isDown() {
            return down;
        }

        public float getX() {
            return numPoints > 0 ? xs[0] : 0;
        }

        public float getY() {
            return numPoints > 0 ? ys[0] : 0;
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getNumTouchPoints() {
            return numPoints;
        }
    }

    /**
     * An object's centre, scale and angle.
     */
    public static class PositionAndScale {
        private float xOff;
        private float yOff;
        private boolean updateScale;
        private float scale;
        private boolean updateScaleXY;
        private float scaleX;
        private float scaleY;
        private boolean updateAngle;
        private float angle;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }
    }

    /**
     * What the controller drags: the view that holds the objects.
     */
    public interface MultiTouchObjectCanvas<T> {

        T getDraggableObjectAtPoint(PointInfo touchPoint);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        void selectObject(T obj, PointInfo touchPoint);
    }
}
