package unnamed;

final class Bootstrap {

    private Bootstrap() {
    }

    static void initSubsystems() {
        CameraView.resetFlagSlot();
        CameraView.updateCamera();
        MatchRenderer.updatePositions();
        MatchRenderer.updateTransition();
    }
}
