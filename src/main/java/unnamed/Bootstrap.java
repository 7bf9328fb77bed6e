/*
 * Refreshes the view in a fixed order: clear a camera flag slot, update the camera, then match
 * positions and the transition.
 */
package unnamed;

final class Bootstrap {

    private Bootstrap() {
    }

    static void updateView() {
        CameraView.resetFlagSlot();
        CameraView.updateCamera();
        MatchRenderer.updatePositions();
        MatchRenderer.updateTransition();
    }
}
