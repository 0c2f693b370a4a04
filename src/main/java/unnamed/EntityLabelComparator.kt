/*
 * Orders entities by label, ignoring case with the root locale; an entity with a null label
 * throws.
 */
package unnamed

import com.dordevia.socodevi.data.api.model.EntityModel
import java.util.Locale

class EntityLabelComparator : Comparator<EntityModel> {
    override fun compare(o1: EntityModel, o2: EntityModel): Int {
        val label1 = o1.label!!.toLowerCase(Locale.ROOT)
        val label2 = o2.label!!.toLowerCase(Locale.ROOT)

        return compareValues(label1, label2)
    }
}
