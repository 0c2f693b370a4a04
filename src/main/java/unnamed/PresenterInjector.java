package unnamed;

public final class PresenterInjector {
  /**
   * Assigns the presenter to the activity's presenter field.
   *
   * @param activity PresenterActivity instance
   * @param value    presenter instance
   */
  public static <VIEW extends MvpView, PRESENTER extends Presenter<? super VIEW>>
  void injectPresenter(final PresenterActivity<VIEW, PRESENTER> activity, final PRESENTER value) {
    // This writes the field directly, so presenter must stay reachable from this package, and null
    // is not checked.
    activity.presenter = value;
  }
}
