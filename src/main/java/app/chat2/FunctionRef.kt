/*
 * Bound function references the schedules route remembers: [selector] picks the method that runs; owner, name and
 * signature only describe the reference.
 */
package app.chat2

import kotlin.jvm.internal.FunctionReferenceImpl
import model.ScheduleSpec
import scheduling.AlarmScheduler
import scheduling.ScheduleRepository

/** One-argument references: 1 AlarmScheduler.nextFireAt(schedule), 2 ScheduleRepository.delete(id). */
class FunctionRef(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int,
    @JvmField val selector: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (selector) {
        1 -> (receiver as AlarmScheduler).nextFireAt(p1 as ScheduleSpec)
        else -> (receiver as ScheduleRepository).delete(p1 as String)
    }
}

/** No-argument references on the alarm scheduler: 16 rescheduleAll, 17 exactAlarmsAllowed. */
class NoArgFunctionRef(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int,
    @JvmField val selector: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {
    override fun invoke(): Any? = when (selector) {
        16 -> (receiver as AlarmScheduler).rescheduleAll()
        else -> (receiver as AlarmScheduler).exactAlarmsAllowed()
    }
}
