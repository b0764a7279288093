/*
 * Keeps an ordered list of wizard steps and the current step, which defaults to the first one.
 * nextStep hides every step, then moves to and shows the step after the current one.
 */
package abid.pricereminder.utils;

import java.util.ArrayList;
import java.util.List;

public class WizardNavigator {
    private List<WizardStep> steps = new ArrayList<>();
    private WizardStep current = null;

    public List<WizardStep> getSteps() {
        return steps;
    }

    public void addStep(WizardStep step) {
        steps.add(step);
    }

    public WizardStep getCurrentStep() {
        if (current == null) {
            // This fails when no step has been added.
            current = steps.get(0);
        }
        return current;
    }

    public boolean isLastStep() {
        // Before any call to getCurrentStep or nextStep, current is null and indexOf gives -1, so
        // the result is false unless the list is empty.
        return steps.indexOf(current) == (steps.size() - 1);
    }

    public WizardStep nextStep() {
        // hide every step, then advance to and show the next one

        for (WizardStep step : steps) {
            step.setVisible(false);
        }

        int index = steps.indexOf(getCurrentStep()) + 1;

        // At the last step the index runs past the end, so current stays and is shown again. For
        // example, with three steps index 3 is not below 3.
        if (index < steps.size()) {
            current = steps.get(index);
        }

        current.setVisible(true);

        return current;
    }
}
