package unnamed

/**
 * The view of the raw data form (FormPresenter).
 */
interface FormView2 : FormView
