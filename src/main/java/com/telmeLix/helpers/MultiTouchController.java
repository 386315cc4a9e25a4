/*
 * Moves, scales and turns the objects of an object canvas by touch. Each event first refreshes
 * currPt. The first finger down picks the object under it and stores the start points and the
 * object's position in startPt and startPos. Each later finger going down or up stores them again,
 * so a change in finger count causes no jump. Each move sends the start position plus the change
 * since then to setPositionAndScale, and lifting the last finger drops the object.
 */
package com.telmeLix.helpers;

import android.view.MotionEvent;

/**
 * Moves, scales and rotates the objects of a canvas by touch: one finger drags the touched object,
 * two fingers scale and rotate it. The object under the first finger is selected.
 */
public class MultiTouchController<T> {

    public interface MultiTouchObjectCanvas<T> {
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        void selectObject(T obj, PointInfo touchPoint);

        void nothingSelected();
    }

    public static class PointInfo {
        /**
         * 0, 1 or 2: only the first two pointers of an event are kept.
         */
        int numPoints;
        float x, y, x2, y2;

        public void set(PointInfo other) {
            numPoints = other.numPoints;
            x = other.x;
            y = other.y;
            x2 = other.x2;
            y2 = other.y2;
        }

        /** the points of the event, without the one lifted by ACTION_POINTER_UP */
        void set(MotionEvent event) {
            // On ACTION_POINTER_UP the lifted finger is still in the event; skipping it lets the
            // re-anchor see only the fingers that stay. Example: of two fingers, index 0 lifts, so
            // skip = 0 and x, y become those of the other finger.
            int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            numPoints = 0;
            for (int i = 0; i < event.getPointerCount() && numPoints < 2; i++) {
                if (i == skip) continue;
                if (numPoints == 0) {
                    x = event.getX(i);
                    y = event.getY(i);
                } else {
                    x2 = event.getX(i);
                    y2 = event.getY(i);
                }
                numPoints++;
            }
        }

        public float getX() {
            // With two fingers the midpoint counts, so two fingers drag the object by their
            // midpoint.
            return numPoints > 1 ? (x + x2) / 2 : x;
        }

        public float getY() {
            return numPoints > 1 ? (y + y2) / 2 : y;
        }

        float getDistance() {
            return (float) Math.hypot(x2 - x, y2 - y);
        }

        /**
         * Radians, from the first finger to the second.
         */
        float getAngle() {
            return (float) Math.atan2(y2 - y, x2 - x);
        }
    }

    public static class PositionAndScale {
        float xOff, yOff, scale, scaleX, scaleY, angle;
        /**
         * These flags tell move which of scale, scaleX/scaleY and angle it may change; the others
         * pass through unchanged.
         */
        boolean updateScale, updateScaleXY, updateAngle;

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

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }

    private MultiTouchObjectCanvas<T> objectCanvas;
    private T selectedObject;
    private PointInfo currPt = new PointInfo();
    private PointInfo startPt = new PointInfo();
    private PositionAndScale startPos = new PositionAndScale();
    private PositionAndScale newPos = new PositionAndScale();

    public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        currPt.set(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With nothing under the finger, later moves are ignored until the next first
                // finger down.
                selectedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
                if (selectedObject != null) {
                    objectCanvas.selectObject(selectedObject, currPt);
                    anchor();
                } else {
                    objectCanvas.nothingSelected();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            // A finger joining or leaving changes the midpoint and the distance, so the gesture
            // starts again from the present state.
            case MotionEvent.ACTION_POINTER_UP:
                if (selectedObject != null) {
                    anchor();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedObject != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Always true, so this view keeps getting the rest of the gesture.
                selectedObject = null;
                break;
        }
        return true;
    }

    /** the gesture goes on from the object's present position and the present points */
    private void anchor() {
        startPt.set(currPt);
        objectCanvas.getPositionAndScale(selectedObject, startPos);
    }

    private void move() {
        // Example: xOff 100 at the start, start x 50 and current x 80 give a new xOff of 130.
        float x = startPos.xOff + currPt.getX() - startPt.getX();
        float y = startPos.yOff + currPt.getY() - startPt.getY();
        float ratio = 1, angle = startPos.angle;
        // Scaling and turning need two fingers now and at the anchor; as every finger change
        // re-anchors, that holds while two fingers stay down.
        if (currPt.numPoints > 1 && startPt.numPoints > 1) {
            // The max with 1 avoids dividing by zero when both fingers start on one spot. Example:
            // start distance 100 and current 150 give ratio 1.5, so a scale of 2 becomes 3.
            ratio = currPt.getDistance() / Math.max(startPt.getDistance(), 1f);
            if (startPos.updateAngle) {
                // Example: fingers turning from side by side (angle 0) to one above the other (PI
                // / 2) add PI / 2 to the start angle.
                angle += currPt.getAngle() - startPt.getAngle();
            }
        }
        newPos.set(x, y, startPos.updateScale, startPos.scale * (startPos.updateScale ? ratio : 1),
                startPos.updateScaleXY, startPos.scaleX * (startPos.updateScaleXY ? ratio : 1),
                startPos.scaleY * (startPos.updateScaleXY ? ratio : 1), startPos.updateAngle, angle);
        // The boolean result is not used; the next move again starts from startPos.
        objectCanvas.setPositionAndScale(selectedObject, newPos, currPt);
    }
}
