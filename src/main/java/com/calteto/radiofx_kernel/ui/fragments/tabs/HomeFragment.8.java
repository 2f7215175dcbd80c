package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.ad.core.adManager.AdManagerListener;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.databinding.HomeFragmentBinding;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Answer;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.radiofx_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.activities.CircleMenuActionActivity;
import com.calteto.radiofx_kernel.ui.customviews.CircleMenuLayout;
import com.calteto.radiofx_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.radiofx_kernel.ui.views.ChatView;
import com.calteto.radiofx_kernel.ui.views.NowPlayingView;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;
import java.util.List;

public class HomeFragment extends RadioInteractorFragment<NowPlayingPresenter, HomeFragmentBinding>
    implements CircleMenuLayout.OnMenuItemClickListener,
    NowPlayingView, ChatView, InstallStateUpdatedListener, AdManagerListener {

  private APIResponsePollInfo mPollInfo, mContestInfo;
  private String pollId;
  private String descContest, imageUrlContest;
  private int height;
  private boolean checkContestsAnswer;
  private UsersMetadata mStation;
  private boolean isPinnedMessageVisible = false;

  /**
   * Installs the contest click handlers. mContestInfo must hold at least one entry, because the
   * choice between the question and no-question handlers depends only on the first entry. mStation
   * must be set before any click, since every handler reads its id.
   */
  private void handleContestOnClick() {
    binding.contestViewLayout.rulesButton.setOnClickListener(view -> {
      Intent intent = new Intent(requireContext(), CircleMenuActionActivity.class);
      intent.setAction("com.calteto.radiofx_kernel.ACTION_SHOW_RULES");
      intent.putExtra("com.calteto.radiofx_kernel.ARG_STATION", mStation.getId());
      intent.setFlags(PendingIntent.FLAG_UPDATE_CURRENT);
      // The rules are read from mContestInfo when the button is tapped, not when the listener is
      // set, so they follow the latest contest info.
      intent.putExtra("com.calteto.radiofx_kernel.ACTION_SHOW_RULES", mContestInfo.getData().get(0).getAttributes()
          .getMeta().getRules());
      startActivity(intent);
    });
    binding.contestViewLayout.contestViewLayout.rulesButton.setOnClickListener(view -> {
      Intent intent = new Intent(requireContext(), CircleMenuActionActivity.class);
      intent.setAction("com.calteto.radiofx_kernel.ACTION_SHOW_RULES");
      intent.putExtra("com.calteto.radiofx_kernel.ARG_STATION", mStation.getId());
      intent.setFlags(PendingIntent.FLAG_UPDATE_CURRENT);
      intent.putExtra("com.calteto.radiofx_kernel.ACTION_SHOW_RULES", mContestInfo.getData().get(0).getAttributes()
          .getMeta().getRules());
      startActivity(intent);
    });
    // Contest has questions
    if (mContestInfo.getData().get(0).getAttributes().hasQuestions()) {
      binding.contestViewLayout.contestView.setOnClickListener(view -> {
        // The contestView tag drives the toggle, and a null tag throws here. In this branch, any
        // tag other than "arrow_up" collapses the view.
        String type = view.getTag().toString();
        if (type.equalsIgnoreCase("arrow_up")) {
          // This local shadows the field. It captures the logo height at tap time, before the
          // posted layout pass runs.
          int height = binding.logoView.getHeight();
          binding.logoView.post(() -> {
            ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
            // An expanded view at or above logo height goes back to WRAP_CONTENT, otherwise it is
            // pinned to the logo height. WRAP_CONTENT is -2, so against a 400px logo a wrapped
            // view (-2 < 400) gets pinned to 400.
            if (params.height >= height) {
              params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
              binding.contestViewLayout.contestView.setLayoutParams(params);
            } else {
              params.height = height;
              binding.contestViewLayout.contestView.setLayoutParams(params);
            }
          });
          binding.pollViewLayout.pollView.setVisibility(View.GONE);
          binding.contestViewLayout.headingContestLayout.setVisibility(View.GONE);
          // The pinned item is only touched when a pinned message is showing, so a hidden one
          // stays hidden through expand and collapse.
          if (isPinnedMessageVisible) {
            binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.GONE);
          }
          if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
            binding.contestViewLayout.contestViewLayout.contestImage.setVisibility(View.VISIBLE);
          }
          if (descContest != null && !descContest.trim().isEmpty()) {
            binding.contestViewLayout.contestViewLayout.contestTitleView.setVisibility(
                View.VISIBLE);
          }
          view.setTag("arrow_down");
          // Once the user has answered, the post-vote items are shown instead of the arrow state.
          if (checkContestsAnswer) {
            setTextWithMaxHeightAndScroll(binding.contestViewLayout.contestSubTitleViewWithoutQuestion,
                80);
            binding.contestViewLayout.contestViewLayout.contestItemsAfterVote.setVisibility(View.VISIBLE);
            binding.contestViewLayout.contestViewLayout.newContestLayout.setVisibility(View.VISIBLE);
            binding.contestViewLayout.contestViewLayout.contestAnswersContainer.setVisibility(View.VISIBLE);
            setContestCloseButton();
            AnalyticsHelper.trackContestExpandVoting(requireContext(), mStation.getId());
          } else {
            // Views when user click on Arrow
            binding.contestViewLayout.contestViewLayout.newContestLayout.setVisibility(
                View.VISIBLE);
            setTextWithMaxHeightAndScroll(binding.contestViewLayout.contestViewLayout.contestSubTitleView,
                80);
            binding.contestViewLayout.contestViewLayout.contestAnswersContainer.setVisibility(
                View.VISIBLE);
            binding.contestViewLayout.contestExpand.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_up));
            AnalyticsHelper.trackContestExpandResults(requireContext(), mStation.getId());
          }
        } else {
          binding.logoView.post(() -> {
            ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.contestViewLayout.contestView.setLayoutParams(params);
          });
          binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
          if (isPinnedMessageVisible) {
            binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
          }
          binding.contestViewLayout.headingContestLayout.setVisibility(View.VISIBLE);
          AnalyticsHelper.trackContestCollapse(requireContext(), mStation.getId());
          // Views when user click on Arrow
          binding.contestViewLayout.contestViewLayout.newContestLayout.setVisibility(View.GONE);
          binding.contestViewLayout.contestViewLayout.contestAnswersContainer.setVisibility(
              View.GONE);
          // Collapsing leaves the arrow image unclickable, and nothing in this method makes it
          // clickable again.
          binding.contestViewLayout.contestExpand.setClickable(false);
          binding.contestViewLayout.contestExpand.setImageDrawable(
              ContextCompat.getDrawable(requireContext(),
                  R.drawable.poll_arrow_down));
          view.setTag("arrow_up");
        }
      });
    } else {
      // The cross collapses the view just like the "arrow_down" tap below. It resets the tag to
      // "arrow_up" so the next tap on contestView expands again.
      binding.contestViewLayout.crossImage.setOnClickListener(view -> {
        binding.logoView.post(() -> {
          ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
          params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
          binding.contestViewLayout.contestView.setLayoutParams(params);
        });
        AnalyticsHelper.trackContestCollapse(requireContext(), mStation.getId());
        binding.contestViewLayout.contestPrize.setVisibility(View.VISIBLE);
        if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
          binding.contestViewLayout.contestImageWithoutQuestion.setVisibility(View.GONE);
        }
        binding.contestViewLayout.contestSubTitleViewWithoutQuestion.setVisibility(View.GONE);
        binding.contestViewLayout.contestTitleViewWithoutQuestion.setVisibility(View.GONE);
        binding.contestViewLayout.enterToWinLlTwo.setVisibility(View.GONE);
        binding.contestViewLayout.crossImage.setVisibility(View.GONE);
        binding.contestViewLayout.contestPrize.setVisibility(View.VISIBLE);
        binding.contestViewLayout.contestPrize.setSingleLine(true);
        binding.contestViewLayout.contestIcon.setVisibility(View.VISIBLE);
        binding.contestViewLayout.enterToWinLl.setVisibility(View.VISIBLE);
        binding.contestViewLayout.contestExpand.setVisibility(View.VISIBLE);
        binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
        binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
        if (isPinnedMessageVisible) {
          binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
        }
        binding.contestViewLayout.contestExpand.setImageDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_down));
        binding.contestViewLayout.contestView.setTag("arrow_up");
      });
      // When Contest doesn't have question
      binding.contestViewLayout.contestView.setOnClickListener(view -> {
        // In this handler, a tag that is neither "arrow_up" nor "arrow_down" does nothing.
        String type = view.getTag().toString();
        if (type.equalsIgnoreCase("arrow_up")) {
          // Only a contest with an image is pinned to logo height. The height is read inside the
          // posted runnable, so it is taken after the current layout pass.
          if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
            binding.logoView.post(() -> {
              int height = binding.logoView.getHeight();
              ViewGroup.LayoutParams params =
                  binding.contestViewLayout.contestView.getLayoutParams();
              params.height = height;
              binding.contestViewLayout.contestView.setLayoutParams(params);
            });
          } else {
            // Without an image the height is applied at once, not posted.
            ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.contestViewLayout.contestView.setLayoutParams(params);
          }
          view.setTag("arrow_down");
          // Views when user click on Arrow
          binding.contestViewLayout.enterContestButton.setVisibility(View.VISIBLE);
          if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
            binding.contestViewLayout.contestImageWithoutQuestion.setVisibility(View.VISIBLE);
          } else {
            binding.contestViewLayout.contestImageWithoutQuestion.setVisibility(View.GONE);
          }
          setTextWithMaxHeightAndScroll(binding.contestViewLayout.contestSubTitleViewWithoutQuestion,80);
          binding.contestViewLayout.contestSubTitleViewWithoutQuestion.setVisibility(View.VISIBLE);
          binding.contestViewLayout.contestTitleViewWithoutQuestion.setVisibility(View.VISIBLE);
          binding.contestViewLayout.enterToWinLlTwo.setVisibility(View.VISIBLE);
          binding.contestViewLayout.crossImage.setVisibility(View.VISIBLE);
          binding.contestViewLayout.contestPrize.setVisibility(View.GONE);
          binding.contestViewLayout.contestIcon.setVisibility(View.GONE);
          binding.contestViewLayout.enterToWinLl.setVisibility(View.GONE);
          binding.contestViewLayout.contestExpand.setVisibility(View.GONE);
          binding.pollViewLayout.pollView.setVisibility(View.GONE);
          if (isPinnedMessageVisible) {
            binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.GONE);
          }
          binding.contestViewLayout.contestExpand.setImageDrawable(
              ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_up));
          AnalyticsHelper.trackContestExpandResults(requireContext(), mStation.getId());
        } else if (type.equalsIgnoreCase("arrow_down")) {
          binding.logoView.post(() -> {
            ViewGroup.LayoutParams params = binding.contestViewLayout.contestView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            binding.contestViewLayout.contestView.setLayoutParams(params);
          });
          AnalyticsHelper.trackContestCollapse(requireContext(), mStation.getId());
          binding.contestViewLayout.contestPrize.setVisibility(View.VISIBLE);
          if (imageUrlContest != null && !imageUrlContest.trim().isEmpty()) {
            binding.contestViewLayout.contestImageWithoutQuestion.setVisibility(View.GONE);
          }
          binding.contestViewLayout.contestSubTitleViewWithoutQuestion.setVisibility(View.GONE);
          binding.contestViewLayout.contestTitleViewWithoutQuestion.setVisibility(View.GONE);
          binding.contestViewLayout.contestTitleViewWithoutQuestion.setVisibility(View.GONE);
          binding.contestViewLayout.enterToWinLlTwo.setVisibility(View.GONE);
          binding.contestViewLayout.crossImage.setVisibility(View.GONE);
          binding.contestViewLayout.contestPrize.setVisibility(View.VISIBLE);
          binding.contestViewLayout.contestIcon.setVisibility(View.VISIBLE);
          binding.contestViewLayout.enterToWinLl.setVisibility(View.VISIBLE);
          binding.contestViewLayout.contestExpand.setVisibility(View.VISIBLE);
          binding.contestViewLayout.contestPrize.setSingleLine(true);
          binding.contestViewLayout.enterContestButton.setVisibility(View.GONE);
          binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
          if (isPinnedMessageVisible) {
            binding.fixedItemLayout.fixedItemLayoutTwo.setVisibility(View.VISIBLE);
          }
          binding.contestViewLayout.contestExpand.setImageDrawable(
              ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_down));
          view.setTag("arrow_up");
        }
      });
    }
  }

  /**
   * Builds one result row whose dark and light bars split the width by weight. For example, 30
   * gives weights 30 and 70. The value is expected to be between 0 and 100, because above 100 the
   * light weight turns negative.
   */
  private View createPollAnsweredView(int percentage, String title) {
    View layout = LayoutInflater.from(requireContext())
        .inflate(R.layout.poll_already_voted_layout, null, false);
    ((TextView) layout.findViewById(R.id.item_title)).setText(title);
    ((TextView) layout.findViewById(R.id.percentage)).setText(percentage + "%");
    LinearLayout.LayoutParams weightParamsDark = new LinearLayout.LayoutParams(0,
        ViewGroup.LayoutParams.MATCH_PARENT, percentage);
    LinearLayout.LayoutParams weightParamsLight = new LinearLayout.LayoutParams(0,
        ViewGroup.LayoutParams.MATCH_PARENT, 100 - percentage);
    layout.findViewById(R.id.percentage_dark)
        .setLayoutParams(weightParamsDark);
    layout.findViewById(R.id.percentage_light)
        .setLayoutParams(weightParamsLight);
    return layout;
  }

  /**
   * Returns the share of votes for answerToCheck, rounded to a whole percent. For example, 1 of 3
   * votes gives 33. It returns 0 when totalVotes is zero, which avoids dividing by zero, and 0
   * when the answer's id is not in userAnswers.
   */
  private int calcPercentage(Datum_ answerToCheck, List<Answer> userAnswers,
      double totalVotes) {
    if (totalVotes == 0) {
      return 0;
    }
    for (Answer answerUser : userAnswers) {
      if (answerUser.getId() == answerToCheck.getId()) {
        return (int) Math.round((double) answerUser.getVotesCount() / totalVotes * 100);
      }
    }
    return 0;
  }

  /**
   * Returns the id of the first answer flagged as the user's, or 0 if there is none. An answer
   * whose id is 0 therefore reads the same as "not voted".
   */
  private int userAlreadyVoted(List<Answer> userAnswers) {
    for (Answer answer : userAnswers) {
      if (answer.isUserAnswered()) {
        return answer.getId(); // Return the ID of the answered item
      }
    }
    return 0; // No item is marked as answered
  }

  /**
   * The clicked view's tag must be a Datum_, or the cast throws. The vote is tracked before it is
   * sent, so a failed send still counts in analytics.
   */
  public View.OnClickListener pollItemClick() {
    return itemView -> {
      Datum_ answerTag = (Datum_) itemView.getTag();
      AnalyticsHelper.trackPollVote(requireContext(), mStation.getId());
      getPresenter().sendPollResponse(requireContext(), answerTag, mPollInfo, pollId);
    };
  }

  /**
   * A Datum_ tag is sent as a poll answer only when isPollContest is true. Any other tag must be a
   * Datum, or the cast throws, and is sent as a contest entry. The vote is tracked in every case,
   * even when nothing is sent.
   */
  public View.OnClickListener contestItemClick(boolean isPollContest) {
    return itemView -> {
      if (itemView.getTag() instanceof Datum_) {
        Datum_ answerTag = (Datum_) itemView.getTag();
        if (isPollContest) {
          getPresenter().sendPollResponse(requireContext(), answerTag, mContestInfo, pollId);
        }
      } else {
        Datum datum = (Datum) itemView.getTag();
        getPresenter().sendEnterPollContestResponse(requireContext(), datum, mContestInfo, mStation,
            pollId);
      }
      AnalyticsHelper.trackContestVote(requireContext(), mStation.getId());
    };
  }

  /**
   * Logged-out users get the sign-in dialog instead of a vote.
   */
  private View.OnClickListener pollItemLoggedOutClick() {
    return itemView -> showAuthDialog();
  }

  /**
   * If every entry belongs to a contest, the question text keeps its previous value. The arrow is
   * always reset to the collapsed image.
   */
  private void showPollView(APIResponsePollInfo pollInfo) {
    binding.pollViewLayout.pollView.setVisibility(View.VISIBLE);
    // The question comes from the first entry that is not tied to a contest
    for (Datum datum : pollInfo.getData()) {
      if (datum.getAttributes().getContestId() == null) {
        binding.pollViewLayout.pollQuestion.setText(
            datum.getAttributes().getTitle());
        break;
      }
    }
    binding.pollViewLayout.pollExpand.setImageDrawable(
        ContextCompat.getDrawable(requireContext(), R.drawable.poll_arrow_down));
  }
}
