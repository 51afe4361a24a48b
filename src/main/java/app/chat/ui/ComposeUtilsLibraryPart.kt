/*
 * Library copies taken out of app/chat/ui/ComposeUtils.kt, an R8 merge of library classes with the
 * app's helpers: the saveable state holder (runtime-saveable's private SaveableStateHolderImpl), the
 * stdlib's private coroutine wrappers (IntrinsicsJvm), material-icons' icon getters (the five valid*Icon
 * members and the four icons WelcomeSuggestions inlined) and two abstract members over a library type
 * no served library names. The lines stand as the first commit has them; the file stays out of the
 * build, and ComposeUtils calls the libraries' own classes instead.
 */
package app.chat.ui

abstract class ComposeUtilsLibraryPart {
    companion object {
        /**
         * Obtains a b0.g_2 through R4.c_2.E, bracketed by a0 with a fixed key at the start and
         * q(false) at the end. Both calls must stay paired around the body.
         */
        @JvmStatic
        fun rememberState(composer: Composer): b0.g_2 {
            composer.startReplaceGroup(-796080049)
            val state = R4.c_2.E(arrayOf<Any?>(), b0.g_2.d, null, b0.h_2.i, composer, 3072, 4) as b0.g_2
            // Field c is reassigned from the composer on every call, not only when the state is
            // first obtained, so it always reflects the current read.
            state.c = composer.consume(b0.l_2.a) as b0.j
            composer.endReplaceGroup()
            return state
        }

        /**
         * Wraps completion in a G3 object chosen by its context, then calls block directly with
         * value and that wrapper. Whatever block returns is handed back unchanged.
         */
        @JvmStatic
        fun invokeSuspendBlock(
            completion: Continuation<Any?>, block: Function2<Any?, Continuation<Any?>, Any?>, value: Any?): Any? {
            val context: CoroutineContext = completion.context
            val wrapped: BaseContinuationImpl =
                if (context === EmptyCoroutineContext) {
                    G3.d_2(completion)
                } else {
                    G3.e_2(completion, context)
                }
            return block.invoke(value, wrapped)
        }

        /**
         * Builds the 24x24 "Filled.AutoAwesome" vector once from one path and one fill, then
         * returns the cached instance on every later call.
         */
        @JvmStatic
        fun validAutoAwesomeIcon(): ImageVector {
            val cached = cachedAutoAwesomeIcon
            if (cached != null) return cached
            val builder = ImageVector.Builder("Filled.AutoAwesome", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = DefaultFillType
            val fill = SolidColor(Color.b)
            val path: U0_2 = u0_2.e(19.0f, 9.0f, 1.25f, -2.75f)
            path.f(23.0f, 5.0f)
            path.g(-2.75f, -1.25f)
            path.f(19.0f, 1.0f)
            path.g(-1.25f, 2.75f)
            path.f(15.0f, 5.0f)
            path.g(2.75f, 1.25f)
            path.f(19.0f, 9.0f)
            path.a()
            path.h(11.5f, 9.5f)
            path.f(9.0f, 4.0f)
            path.f(6.5f, 9.5f)
            path.f(1.0f, 12.0f)
            path.g(5.5f, 2.5f)
            path.f(9.0f, 20.0f)
            path.g(2.5f, -5.5f)
            path.f(17.0f, 12.0f)
            path.g(-5.5f, -2.5f)
            path.a()
            path.h(19.0f, 15.0f)
            path.g(-1.25f, 2.75f)
            path.f(15.0f, 19.0f)
            path.g(2.75f, 1.25f)
            path.f(19.0f, 23.0f)
            path.g(1.25f, -2.75f)
            path.f(23.0f, 19.0f)
            path.g(-2.75f, -1.25f)
            path.f(19.0f, 15.0f)
            path.a()
            // All path data must be added to builder before b() is called. b()'s result is what
            // gets cached and returned.
            ImageVector.Builder.a(builder, path.h, 0, fill)
            // also stores the built icon into the cache before returning it, so the first caller
            // and later callers receive the same object.
            return builder.b().also { cachedAutoAwesomeIcon = it }
        }

        /**
         * Same cache-then-build pattern as validAutoAwesomeIcon, for "Filled.Close". The final
         * commands come from u0_2.q instead of direct path calls.
         */
        @JvmStatic
        fun validCloseIcon(): ImageVector {
            val cached = cachedCloseIcon
            if (cached != null) return cached
            val builder = ImageVector.Builder("Filled.Close", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = DefaultFillType
            val fill = SolidColor(Color.b)
            val path = PathBuilder(1)
            path.h(19.0f, 6.41f)
            path.f(17.59f, 5.0f)
            path.f(12.0f, 10.59f)
            path.f(6.41f, 5.0f)
            path.f(5.0f, 6.41f)
            path.f(10.59f, 12.0f)
            path.f(5.0f, 17.59f)
            path.f(6.41f, 19.0f)
            path.f(12.0f, 13.41f)
            path.f(17.59f, 19.0f)
            u0_2.q(path, 19.0f, 17.59f, 13.41f, 12.0f)
            ImageVector.Builder.a(builder, path.h, 0, fill)
            return builder.b().also { cachedCloseIcon = it }
        }

        /**
         * Same cache-then-build pattern for "Filled.Image", using a single path with curved
         * corners plus a u0_2.v segment.
         */
        @JvmStatic
        fun validImageIcon(): ImageVector {
            val cached = cachedImageIcon
            if (cached != null) return cached
            val builder = ImageVector.Builder("Filled.Image", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = DefaultFillType
            val fill = SolidColor(Color.b)
            val path = PathBuilder(1)
            path.h(21.0f, 19.0f)
            path.k(5.0f)
            path.c(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
            path.d(5.0f)
            path.c(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
            path.l(14.0f)
            path.c(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
            path.e(14.0f)
            path.c(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
            u0_2.v(path, 8.5f, 13.5f, 2.5f, 3.01f)
            path.f(14.5f, 12.0f)
            path.g(4.5f, 6.0f)
            path.d(5.0f)
            path.g(3.5f, -4.5f)
            path.a()
            ImageVector.Builder.a(builder, path.h, 0, fill)
            return builder.b().also { cachedImageIcon = it }
        }

        /**
         * Same cache-then-build pattern for "Filled.Menu". It has three path segments, the last
         * finished through u0_2.q.
         */
        @JvmStatic
        fun validMenuIcon(): ImageVector {
            val cached = cachedMenuIcon
            if (cached != null) return cached
            val builder = ImageVector.Builder("Filled.Menu", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = DefaultFillType
            val fill = SolidColor(Color.b)
            val path = PathBuilder(1)
            path.h(3.0f, 18.0f)
            path.e(18.0f)
            path.l(-2.0f)
            path.f(3.0f, 16.0f)
            path.l(2.0f)
            path.a()
            path.h(3.0f, 13.0f)
            path.e(18.0f)
            path.l(-2.0f)
            path.f(3.0f, 11.0f)
            path.l(2.0f)
            path.a()
            path.h(3.0f, 6.0f)
            path.l(2.0f)
            path.e(18.0f)
            u0_2.q(path, 21.0f, 6.0f, 3.0f, 6.0f)
            ImageVector.Builder.a(builder, path.h, 0, fill)
            return builder.b().also { cachedMenuIcon = it }
        }

        /**
         * Same cache-then-build pattern for "Filled.VideoFile", drawn as one path with three
         * segments.
         */
        @JvmStatic
        fun validVideoFileIcon(): ImageVector {
            val cached = cachedVideoFileIcon
            if (cached != null) return cached
            val builder = ImageVector.Builder("Filled.VideoFile", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = DefaultFillType
            val fill = SolidColor(Color.b)
            val path = PathBuilder(1)
            path.h(14.0f, 2.0f)
            path.d(6.01f)
            path.c(-1.1f, 0.0f, -2.0f, 0.89f, -2.0f, 2.0f)
            path.f(4.0f, 20.0f)
            path.c(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
            path.e(12.0f)
            path.c(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
            path.k(8.0f)
            path.f(14.0f, 2.0f)
            path.a()
            path.h(13.0f, 9.0f)
            path.k(3.5f)
            path.f(18.5f, 9.0f)
            path.d(13.0f)
            path.a()
            path.h(14.0f, 14.0f)
            path.g(2.0f, -1.06f)
            path.l(4.12f)
            path.f(14.0f, 16.0f)
            path.l(1.0f)
            path.c(0.0f, 0.55f, -0.45f, 1.0f, -1.0f, 1.0f)
            path.d(9.0f)
            path.c(-0.55f, 0.0f, -1.0f, -0.45f, -1.0f, -1.0f)
            path.l(-4.0f)
            path.c(0.0f, -0.55f, 0.45f, -1.0f, 1.0f, -1.0f)
            path.e(4.0f)
            path.c(0.55f, 0.0f, 1.0f, 0.45f, 1.0f, 1.0f)
            path.k(14.0f)
            path.a()
            ImageVector.Builder.a(builder, path.h, 0, fill)
            return builder.b().also { cachedVideoFileIcon = it }
        }

        /**
         * Creates a continuation without starting it. A block that is already an BaseContinuationImpl creates
         * its own. Otherwise the block is wrapped in G3.b_2 for the exact EmptyCoroutineContext context or in
         * G3.c_2 with the context, using the same identity test as invokeSuspendBlock.
         */
        @JvmStatic
        fun createCoroutine(completion: Continuation<Any?>, block: Function2<Any?, Continuation<Any?>, Any?>, value: Any?): Continuation<*> {
            when (block) {
                is BaseContinuationImpl -> return block.create(value, completion)
                else -> {
                    val context: CoroutineContext = completion.context
                    if (context === EmptyCoroutineContext) {
                        return G3.b_2(completion, block, value)
                    }
                    return G3.c_2(completion, context, block, value)
                }
            }
        }

        /** WelcomeSuggestions' four icons as it inlined them (material-icons-extended's Outlined getters). */
        fun welcomeSuggestionIcons() {
                // The icon is cached in ka.m, shared with any other reader of that field, and
                // built only when that field is null. The bug, science and fact-check icons follow
                // the same rule with oa.m, R4.c_2.m_3 and s5.b.
                var accountTreeIcon: ImageVector? = ka.m
                if (accountTreeIcon == null) {
                    val builder = ImageVector.Builder("Outlined.AccountTree", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                    val fillType = DefaultFillType
                    val fill = SolidColor(Color.b)
                    val path = PathBuilder(1)
                    path.h(22.0f, 11.0f)
                    path.k(3.0f)
                    path.e(-7.0f)
                    path.l(3.0f)
                    path.d(9.0f)
                    path.k(3.0f)
                    path.d(2.0f)
                    path.l(8.0f)
                    path.e(7.0f)
                    path.k(8.0f)
                    path.e(2.0f)
                    path.l(10.0f)
                    path.e(4.0f)
                    path.l(3.0f)
                    path.e(7.0f)
                    path.l(-8.0f)
                    path.e(-7.0f)
                    path.l(3.0f)
                    path.e(-2.0f)
                    path.k(8.0f)
                    path.e(2.0f)
                    path.l(3.0f)
                    path.d(22.0f)
                    path.a()
                    path.h(7.0f, 9.0f)
                    path.d(4.0f)
                    path.k(5.0f)
                    path.e(3.0f)
                    path.k(9.0f)
                    path.a()
                    path.h(17.0f, 15.0f)
                    path.e(3.0f)
                    path.l(4.0f)
                    path.e(-3.0f)
                    path.k(15.0f)
                    path.a()
                    path.h(17.0f, 5.0f)
                    path.e(3.0f)
                    path.l(4.0f)
                    path.e(-3.0f)
                    path.k(5.0f)
                    path.a()
                    ImageVector.Builder.a(builder, path.h, 0, fill)
                    accountTreeIcon = builder.b()
                    ka.m = accountTreeIcon
                }
                var bugReportIcon: ImageVector? = oa.m
                if (bugReportIcon == null) {
                    val builder = ImageVector.Builder("Outlined.BugReport", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                    val fillType = DefaultFillType
                    val fill = SolidColor(Color.b)
                    val path = PathBuilder(1)
                    path.h(20.0f, 8.0f)
                    path.e(-2.81f)
                    path.c(-0.45f, -0.78f, -1.07f, -1.45f, -1.82f, -1.96f)
                    path.f(17.0f, 4.41f)
                    path.f(15.59f, 3.0f)
                    path.g(-2.17f, 2.17f)
                    path.b(12.96f, 5.06f, 12.49f, 5.0f, 12.0f, 5.0f)
                    path.j(-0.96f, 0.06f, -1.41f, 0.17f)
                    path.f(8.41f, 3.0f)
                    path.f(7.0f, 4.41f)
                    path.g(1.62f, 1.63f)
                    path.b(7.88f, 6.55f, 7.26f, 7.22f, 6.81f, 8.0f)
                    path.f(4.0f, 8.0f)
                    path.l(2.0f)
                    path.e(2.09f)
                    path.c(-0.05f, 0.33f, -0.09f, 0.66f, -0.09f, 1.0f)
                    path.l(1.0f)
                    path.f(4.0f, 12.0f)
                    path.l(2.0f)
                    path.e(2.0f)
                    path.l(1.0f)
                    path.c(0.0f, 0.34f, 0.04f, 0.67f, 0.09f, 1.0f)
                    path.f(4.0f, 16.0f)
                    path.l(2.0f)
                    path.e(2.81f)
                    path.c(1.04f, 1.79f, 2.97f, 3.0f, 5.19f, 3.0f)
                    path.j(4.15f, -1.21f, 5.19f, -3.0f)
                    path.f(20.0f, 18.0f)
                    path.l(-2.0f)
                    path.e(-2.09f)
                    path.c(0.05f, -0.33f, 0.09f, -0.66f, 0.09f, -1.0f)
                    path.l(-1.0f)
                    path.e(2.0f)
                    path.l(-2.0f)
                    path.e(-2.0f)
                    path.l(-1.0f)
                    path.c(0.0f, -0.34f, -0.04f, -0.67f, -0.09f, -1.0f)
                    u0_2.q(path, 20.0f, 10.0f, 20.0f, 8.0f)
                    path.h(16.0f, 12.0f)
                    path.l(3.0f)
                    path.c(0.0f, 0.22f, -0.03f, 0.47f, -0.07f, 0.7f)
                    path.g(-0.1f, 0.65f)
                    path.g(-0.37f, 0.65f)
                    path.c(-0.72f, 1.24f, -2.04f, 2.0f, -3.46f, 2.0f)
                    path.j(-2.74f, -0.77f, -3.46f, -2.0f)
                    path.g(-0.37f, -0.64f)
                    path.g(-0.1f, -0.65f)
                    path.b(8.03f, 15.48f, 8.0f, 15.23f, 8.0f, 15.0f)
                    path.l(-4.0f)
                    path.c(0.0f, -0.23f, 0.03f, -0.48f, 0.07f, -0.7f)
                    path.g(0.1f, -0.65f)
                    path.g(0.37f, -0.65f)
                    path.c(0.3f, -0.52f, 0.72f, -0.97f, 1.21f, -1.31f)
                    path.g(0.57f, -0.39f)
                    path.g(0.74f, -0.18f)
                    path.c(0.31f, -0.08f, 0.63f, -0.12f, 0.94f, -0.12f)
                    path.c(0.32f, 0.0f, 0.63f, 0.04f, 0.95f, 0.12f)
                    path.g(0.68f, 0.16f)
                    path.g(0.61f, 0.42f)
                    path.c(0.5f, 0.34f, 0.91f, 0.78f, 1.21f, 1.31f)
                    path.g(0.38f, 0.65f)
                    path.g(0.1f, 0.65f)
                    path.c(0.04f, 0.22f, 0.07f, 0.47f, 0.07f, 0.69f)
                    path.l(1.0f)
                    path.a()
                    path.h(10.0f, 14.0f)
                    path.e(4.0f)
                    path.l(2.0f)
                    path.e(-4.0f)
                    path.a()
                    path.h(10.0f, 10.0f)
                    path.e(4.0f)
                    path.l(2.0f)
                    path.e(-4.0f)
                    path.a()
                    ImageVector.Builder.a(builder, path.h, 0, fill)
                    bugReportIcon = builder.b()
                    oa.m = bugReportIcon
                }
                var scienceIcon: ImageVector? = R4.c_2.m_3
                if (scienceIcon == null) {
                    val builder = ImageVector.Builder("Outlined.Science", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                    val fillType = DefaultFillType
                    val fill = SolidColor(Color.b)
                    val path = PathBuilder(1)
                    path.h(13.0f, 11.33f)
                    path.f(18.0f, 18.0f)
                    path.d(6.0f)
                    path.g(5.0f, -6.67f)
                    path.k(6.0f)
                    path.e(2.0f)
                    path.h(15.96f, 4.0f)
                    path.d(8.04f)
                    path.b(7.62f, 4.0f, 7.39f, 4.48f, 7.65f, 4.81f)
                    path.f(9.0f, 6.5f)
                    path.l(4.17f)
                    path.f(3.2f, 18.4f)
                    path.b(2.71f, 19.06f, 3.18f, 20.0f, 4.0f, 20.0f)
                    path.e(16.0f)
                    path.c(0.82f, 0.0f, 1.29f, -0.94f, 0.8f, -1.6f)
                    path.f(15.0f, 10.67f)
                    path.k(6.5f)
                    path.g(1.35f, -1.69f)
                    path.b(16.61f, 4.48f, 16.38f, 4.0f, 15.96f, 4.0f)
                    path.f(15.96f, 4.0f)
                    path.a()
                    ImageVector.Builder.a(builder, path.h, 0, fill)
                    scienceIcon = builder.b()
                    R4.c_2.m_3 = scienceIcon
                }
                var factCheckIcon: ImageVector? = s5.b
                if (factCheckIcon == null) {
                    // This is the only builder here passing true in the eighth argument, matching
                    // its "AutoMirrored" name. Its paths are added with 1 instead of 0 in
                    // ImageVector.Builder.a.
                    val builder = ImageVector.Builder("AutoMirrored.Outlined.FactCheck", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, true, 96)
                    val black: Long = Color.b
                    val fill = SolidColor(black)
                    val path = PathBuilder(1)
                    path.h(20.0f, 3.0f)
                    path.d(4.0f)
                    path.b(2.9f, 3.0f, 2.0f, 3.9f, 2.0f, 5.0f)
                    path.l(14.0f)
                    path.c(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                    path.e(16.0f)
                    path.c(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    path.k(5.0f)
                    path.b(22.0f, 3.9f, 21.1f, 3.0f, 20.0f, 3.0f)
                    path.a()
                    path.h(20.0f, 19.0f)
                    path.d(4.0f)
                    path.k(5.0f)
                    path.e(16.0f)
                    path.k(19.0f)
                    path.a()
                    ImageVector.Builder.a(builder, path.h, 1, fill)
                    val checkFill = SolidColor(black)
                    // The check mark and three short bars are built as explicit node lists rather
                    // than through PathBuilder. Each list ends with the same shared r0.j.c instance.
                    val checkNodes = ArrayList<Any>(32)
                    checkNodes.add(PathNode.MoveTo(19.41f, 10.42f))
                    checkNodes.add(PathNode.RelativeLineTo(-1.42f, -1.42f))
                    checkNodes.add(PathNode.RelativeLineTo(-3.17f, 3.17f))
                    checkNodes.add(PathNode.RelativeLineTo(-1.41f, -1.42f))
                    checkNodes.add(PathNode.RelativeLineTo(-1.41f, 1.41f))
                    checkNodes.add(PathNode.RelativeLineTo(2.82f, 2.84f))
                    val close = PathNode.Close
                    checkNodes.add(close)
                    ImageVector.Builder.a(builder, checkNodes, 1, checkFill)
                    val firstLineFill = SolidColor(black)
                    val firstLine = ArrayList<Any>(32)
                    firstLine.add(PathNode.MoveTo(5.0f, 7.0f))
                    firstLine.add(PathNode.RelativeHorizontalTo(5.0f))
                    firstLine.add(PathNode.RelativeVerticalTo(2.0f))
                    firstLine.add(PathNode.RelativeHorizontalTo(-5.0f))
                    firstLine.add(close)
                    ImageVector.Builder.a(builder, firstLine, 1, firstLineFill)
                    val secondLineFill = SolidColor(black)
                    val secondLine = ArrayList<Any>(32)
                    secondLine.add(PathNode.MoveTo(5.0f, 11.0f))
                    secondLine.add(PathNode.RelativeHorizontalTo(5.0f))
                    secondLine.add(PathNode.RelativeVerticalTo(2.0f))
                    secondLine.add(PathNode.RelativeHorizontalTo(-5.0f))
                    secondLine.add(close)
                    ImageVector.Builder.a(builder, secondLine, 1, secondLineFill)
                    val thirdLineFill = SolidColor(black)
                    val thirdLine = ArrayList<Any>(32)
                    thirdLine.add(PathNode.MoveTo(5.0f, 15.0f))
                    thirdLine.add(PathNode.RelativeHorizontalTo(5.0f))
                    thirdLine.add(PathNode.RelativeVerticalTo(2.0f))
                    thirdLine.add(PathNode.RelativeHorizontalTo(-5.0f))
                    thirdLine.add(close)
                    ImageVector.Builder.a(builder, thirdLine, 1, thirdLineFill)
                    factCheckIcon = builder.b()
                    s5.b = factCheckIcon
                }
        }
    } // companion object

    abstract fun matchesFormat(node: C0.h_2): Boolean

    abstract fun readValue(node: C0.h_2): Any?
}
