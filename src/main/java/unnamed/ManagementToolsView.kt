package unnamed

/**
 * The view of the management tools form (ManagementToolsFormPresenter).
 */
interface ManagementToolsView : FormView
