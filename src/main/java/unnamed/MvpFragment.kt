package unnamed

/**
 * A monthly form's fragment (management tools, raw data): a [BaseMvpFragment] whose presenter is a
 * form presenter and whose list shows through [indicatorAdapter].
 */
abstract class MvpFragment<V : FormView, P : BasePresenter<V>> : BaseMvpFragment<V, P>() {

    var indicatorAdapter: IndicatorAdapter? = null
}
