package messenger.v1

@kotlin.jvm.JvmName("-initializegetPreKeyBundleResponse")
inline fun getPreKeyBundleResponse(block: messenger.v1.GetPreKeyBundleResponseKt.Dsl.() -> kotlin.Unit): messenger.v1.E2Ee.GetPreKeyBundleResponse =
  messenger.v1.GetPreKeyBundleResponseKt.Dsl._create(messenger.v1.E2Ee.GetPreKeyBundleResponse.newBuilder()).apply { block() }._build()
/**
 * Protobuf type `messenger.v1.GetPreKeyBundleResponse`
 */
object GetPreKeyBundleResponseKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  class Dsl private constructor(
    private val _builder: messenger.v1.E2Ee.GetPreKeyBundleResponse.Builder
  ) {
    companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: messenger.v1.E2Ee.GetPreKeyBundleResponse.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): messenger.v1.E2Ee.GetPreKeyBundleResponse = _builder.build()

    /**
     * An uninstantiable, behaviorless type to represent the field in
     * generics.
     */
    @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
    class BundlesProxy private constructor() : com.google.protobuf.kotlin.DslProxy()
    /**
     * ```
     * Prekey bundles.
     * ```
     *
     * `repeated messenger.v1.PreKeyBundle bundles = 1;`
     */
     val bundles: com.google.protobuf.kotlin.DslList<messenger.v1.E2Ee.PreKeyBundle, BundlesProxy>
      /**
       * Each read wraps the builder's current list in a new read-only view. The BundlesProxy type
       * argument ties the add, set and clear extensions below to this field only, so they do not
       * apply to another DslList with the same element type.
       */
      @kotlin.jvm.JvmSynthetic
      get() = com.google.protobuf.kotlin.DslList(
        _builder.getBundlesList()
      )
    /**
     * ```
     * Prekey bundles.
     * ```
     *
     * `repeated messenger.v1.PreKeyBundle bundles = 1;`
     * @param value The bundles to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addBundles")
    fun com.google.protobuf.kotlin.DslList<messenger.v1.E2Ee.PreKeyBundle, BundlesProxy>.add(value: messenger.v1.E2Ee.PreKeyBundle) {
      // Appends to the end of the repeated field, and entries are serialized in the order they
      // were added.
      _builder.addBundles(value)
    }
    /**
     * ```
     * Prekey bundles.
     * ```
     *
     * `repeated messenger.v1.PreKeyBundle bundles = 1;`
     * @param value The bundles to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignBundles")
    inline operator fun com.google.protobuf.kotlin.DslList<messenger.v1.E2Ee.PreKeyBundle, BundlesProxy>.plusAssign(value: messenger.v1.E2Ee.PreKeyBundle) {
      // Inline, so `bundles += x` compiles to a direct add with no extra call.
      add(value)
    }
    /**
     * ```
     * Prekey bundles.
     * ```
     *
     * `repeated messenger.v1.PreKeyBundle bundles = 1;`
     * @param values The bundles to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllBundles")
    fun com.google.protobuf.kotlin.DslList<messenger.v1.E2Ee.PreKeyBundle, BundlesProxy>.addAll(values: kotlin.collections.Iterable<messenger.v1.E2Ee.PreKeyBundle>) {
      // Appends every element in iteration order after the existing entries and does not replace
      // them.
      _builder.addAllBundles(values)
    }
    /**
     * ```
     * Prekey bundles.
     * ```
     *
     * `repeated messenger.v1.PreKeyBundle bundles = 1;`
     * @param values The bundles to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllBundles")
    inline operator fun com.google.protobuf.kotlin.DslList<messenger.v1.E2Ee.PreKeyBundle, BundlesProxy>.plusAssign(values: kotlin.collections.Iterable<messenger.v1.E2Ee.PreKeyBundle>) {
      addAll(values)
    }
    /**
     * ```
     * Prekey bundles.
     * ```
     *
     * `repeated messenger.v1.PreKeyBundle bundles = 1;`
     * @param index The index to set the value at.
     * @param value The bundles to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setBundles")
    operator fun com.google.protobuf.kotlin.DslList<messenger.v1.E2Ee.PreKeyBundle, BundlesProxy>.set(index: kotlin.Int, value: messenger.v1.E2Ee.PreKeyBundle) {
      // Replaces an existing entry. With two bundles only indexes 0 and 1 are valid, and any other
      // index makes the builder's list throw IndexOutOfBoundsException.
      _builder.setBundles(index, value)
    }
    /**
     * ```
     * Prekey bundles.
     * ```
     *
     * `repeated messenger.v1.PreKeyBundle bundles = 1;`
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearBundles")
    fun com.google.protobuf.kotlin.DslList<messenger.v1.E2Ee.PreKeyBundle, BundlesProxy>.clear() {
      // Removes all entries, so a copy block can rebuild the list from scratch with add or
      // plusAssign.
      _builder.clearBundles()
    }
  }
}
/**
 * The copy keeps the existing bundles, so additions in the block append to them instead of
 * replacing them.
 */
@kotlin.jvm.JvmSynthetic
inline fun messenger.v1.E2Ee.GetPreKeyBundleResponse.copy(block: messenger.v1.GetPreKeyBundleResponseKt.Dsl.() -> kotlin.Unit): messenger.v1.E2Ee.GetPreKeyBundleResponse =
  messenger.v1.GetPreKeyBundleResponseKt.Dsl._create(this.toBuilder()).apply { block() }._build()
