/*
 * Holds the arguments for AgentTreeScreenKt.PullRequestDetail and replays them whenever invoke is
 * called with an Composer. The two trailing ints are derived from the stored changed and defaults
 * values. The second invoke argument is ignored.
 */
package app.chat2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import com.dalvaro.andcode.core.api.PullRequestStatus;

import app.agent.Agent;
import app.files.PullRequestData;
import app.ui2.AgentTreeScreenKt;

public final class PullRequestDetailContent implements Function2 {
    public final String firstText;
    public final String secondText;
    public final PullRequestData pullRequestData;
    public final boolean firstFlag;
    public final boolean secondFlag;
    public final boolean thirdFlag;
    public final boolean fourthFlag;
    public final boolean fifthFlag;
    public final boolean sixthFlag;
    public final boolean seventhFlag;
    public final Agent agent;
    public final PullRequestStatus status;
    public final ActionList actionList;
    public final Function0 firstCallback;
    public final Function0 secondCallback;
    /**
     * Raw value behind the changed argument; invoke sets its lowest bit before passing it through
     * RecomposeScopeImplKt.updateChangedFlags.
     */
    public final int changed;
    public final int defaults;

    public PullRequestDetailContent(String firstText, String secondText, PullRequestData pullRequestData, boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag, boolean fifthFlag, boolean sixthFlag, boolean seventhFlag, Agent agent, PullRequestStatus status, ActionList actionList, Function0 firstCallback, Function0 secondCallback, int changed, int defaults) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.pullRequestData = pullRequestData;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
        this.fourthFlag = fourthFlag;
        this.fifthFlag = fifthFlag;
        this.sixthFlag = sixthFlag;
        this.seventhFlag = seventhFlag;
        this.agent = agent;
        this.status = status;
        this.actionList = actionList;
        this.firstCallback = firstCallback;
        this.secondCallback = secondCallback;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        // ORing with 1 forces bit 0 on before g0, so a stored 0 is sent as g0(1) and a stored 6 as
        // g0(7).
        int changedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        // defaults goes through g0 without the extra bit.
        int defaultFlags = RecomposeScopeImplKt.updateChangedFlags(this.defaults);
        // Stored values are passed in constructor order, then the composer and the two derived
        // ints.
        AgentTreeScreenKt.PullRequestDetail(this.firstText, this.secondText, this.pullRequestData, this.firstFlag, this.secondFlag, this.thirdFlag, this.fourthFlag, this.fifthFlag, this.sixthFlag, this.seventhFlag, this.agent, this.status, this.actionList, this.firstCallback, this.secondCallback, composer, changedFlags, defaultFlags);
        return Unit.INSTANCE;
    }
}
