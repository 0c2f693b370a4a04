package unnamed

/**
 * The view of the raw data form (RawDataFormPresenter).
 */
interface RawDataView : FormView
