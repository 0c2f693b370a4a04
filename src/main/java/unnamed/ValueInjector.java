package unnamed;

public final class ValueInjector {
  /**
   * Assigns the presenter to the activity's presenter field.
   *
   * @param activity PresenterActivity instance
   * @param value    presenter instance
   */
  public static <PASSCODE_VIEW extends MvpView, PRESENTER extends Presenter<? super PASSCODE_VIEW>>
  void assignValue(final PresenterActivity<PASSCODE_VIEW, PRESENTER> activity, final PRESENTER value) {
    // This writes the field directly, so presenter must stay reachable from this package, and null
    // is not checked.
    activity.presenter = value;
  }
}
