package unnamed

/**
 * A form item made of other items.
 */
interface ContainerItem {
    fun getChildren(): List<FormItem>
}
