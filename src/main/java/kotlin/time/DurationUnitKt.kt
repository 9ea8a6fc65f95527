/*
 * Declares a member-less class, so all its behavior comes from c_2.
 */
package kotlin.time

import k3.c_2

class DurationUnitKt : c_2() {

}
