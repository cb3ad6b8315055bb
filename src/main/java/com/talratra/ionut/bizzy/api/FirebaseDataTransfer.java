/*
 * Declares the operations that move business plans, goals, the overview and user account data
 * between the app and a Firebase-backed store. Each call returns nothing and reports its result
 * through a listener. Calls named "FromAPI" pull data and take a progress listener. Calls named
 * "FromApp" push a given model and take a plain completion listener.
 */
package com.talratra.ionut.bizzy.api;

import com.google.firebase.auth.FirebaseUser;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.UserModel;
import com.talratra.ionut.bizzy.models.firebase.GoalModel;

import java.util.List;

public interface FirebaseDataTransfer {

	/**
	 * The caller decides whether the signed-in Firebase user is new and passes that in as
	 * isNewUser.
	 */
	void loginUser(final FirebaseUser firebaseUser, boolean isNewUser, final FirebaseDataTransferListener listener);

	void deleteBusinessPlan(final BusinessPlanModel businessPlanModel, final FirebaseDataTransferListener listener);

	void updateBusinessPlanTitle(final BusinessPlanModel businessPlanModel, final FirebaseDataTransferListener listener);

	void updateBusinessPlanDetails(final BusinessPlanModel businessPlanModel, final FirebaseDataTransferListener listener);

	void saveBusinessPlan(final BusinessPlanModel businessPlanModel, final FirebaseDataTransferListener listener);

	void saveGoal(final GoalModel goalModel, final FirebaseDataTransferListener listener);

	void syncBusinessPlansFromAPI(final FirebaseDataTransferProgressListener listener);

	void syncBusinessPlanFromApp(final BusinessPlanModel businessPlanModel, final FirebaseDataTransferListener listener);

	void syncGoalsFromAPI(final FirebaseDataTransferProgressListener listener);

	void syncOverviewFromAPI(final FirebaseDataTransferListener listener);

	void syncUserDataFromApp(final UserModel userModel, final FirebaseDataTransferListener listener);

	/**
	 * Takes the account's unlocked option codes, the same integer codes kept in
	 * UserModel.getUnlockedOptions.
	 */
	void updateUserAccount(final List<Integer> unlockedOptions, final FirebaseDataTransferListener listener);

	void syncGoalFromApp(final GoalModel goalModel, final FirebaseDataTransferListener listener);
}
