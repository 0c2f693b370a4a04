/*
 * Lists the entry points that fill an object's injectable fields from the graph. Each method takes
 * one target, and the overloads differ only by parameter type, so the declared type at the call
 * site decides which one runs. Adding a new injected class means adding one more overload here.
 */
package unnamed

import com.dordevia.socodevi.App
import com.dordevia.socodevi.presentation.forms.FormsActivity
import com.dordevia.socodevi.presentation.impactcoopselection.ImpactcoopSelectionActivity
import com.dordevia.socodevi.presentation.performcoopselection.DordeviaActivity
import com.dordevia.socodevi.presentation.sync.SyncActivity
import com.dordevia.socodevi.presentation.choice.ChoiceActivity
import com.dordevia.socodevi.presentation.login.LoginActivity
import com.dordevia.socodevi.presentation.datacollectionform.DataCollectionFormActivity
import com.dordevia.socodevi.presentation.datacollectionsync.DataCollectionSyncActivity
import com.dordevia.socodevi.presentation.registerform.RegisterFormActivity
import com.dordevia.socodevi.presentation.registerform.RegisterFormState
import com.dordevia.socodevi.presentation.registers.RegisterFragment
import com.dordevia.socodevi.presentation.registersync.RegisterSyncActivity
import com.dordevia.socodevi.presentation.session.SessionActivity
import com.dordevia.socodevi.presentation.trainingdetails.TrainingDetailsActivity
import com.dordevia.socodevi.presentation.trainings.TrainingFragment
import com.dordevia.socodevi.presentation.trainingsync.TrainingSyncActivity
import com.dordevia.socodevi.presentation.validationform.ValidationFormActivity
import com.dordevia.socodevi.presentation.validations.ValidationFragment

/**
 * The app's object graph, built once in App.onCreate (App.mainComponent): one inject per class that
 * takes its fields from it, each filled by DaggerMainComponent.
 */
interface MainComponent {
    /**
     * This overload takes the application object itself; every other method here takes a screen
     * class or RegisterFormState.
     */
    fun inject(app: App)

    fun inject(activity: DordeviaActivity)

    fun inject(activity: FormsActivity)

    fun inject(activity: SyncActivity)

    /**
     * An instance of a subclass passed to inject resolves at compile time to the overload of its
     * closest listed supertype.
     */
    fun inject(fragment: ProjectFragment)

    fun inject(fragment: ProjectFormsFragment)

    fun inject(fragment: ManagementToolsFragment)

    fun inject(fragment: RawDataFragment)

    /**
     * These overloads follow the same rule: there is one per target type, and the one that runs is
     * chosen from the argument's declared type.
     */
    fun inject(activity: LoginActivity)
    fun inject(activity: ChoiceActivity)
    fun inject(activity: DataCollectionFormActivity)
    fun inject(activity: DataCollectionSyncActivity)
    fun inject(activity: ValidationFormActivity)
    fun inject(fragment: ValidationFragment)
    fun inject(activity: TrainingDetailsActivity)
    fun inject(activity: SessionActivity)
    fun inject(activity: TrainingSyncActivity)
    fun inject(fragment: TrainingFragment)
    fun inject(fragment: CategoriesFragment)
    fun inject(fragment: RegisterFragment)
    fun inject(activity: RegisterFormActivity)
    /**
     * Code that creates a RegisterFormState must call this before it reads the fields that this
     * call fills.
     */
    fun inject(registerFormState: RegisterFormState)
    fun inject(activity: RegisterSyncActivity)
    fun inject(fragment: FamilyFragment)
    fun inject(activity: ImpactcoopSelectionActivity)
}
