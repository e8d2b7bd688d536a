/*
 * Loads exam categories, main exam topics, complementary subcategories and question packs from the
 * API, turns each answer into list items for the screens and publishes them through LiveData.
 * Every fetch handles its result the same way: a network error or HTTP error becomes a one-shot
 * errorEvent tagged with a JSON class, and a success with null data changes nothing. The category
 * and main lists are fetched once and reused while non-empty. Questions and subcategories are
 * cached per id and drop answers for an id that is no longer chosen. getTimeFromExam looks up
 * questionsId in both loaded topic lists, so it only finds a time after fetchQuestionsList and a
 * topic fetch have run.
 */
package exam

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callresult.ApiClient
import app.callresult.ApiResult
import event.ResultEvent
import app.list.ImageSource
import app.list.OptionCapsule
import app.list.QuestionCapsule
import app.list.RcAdaptor1SimpleTileCapsule
import app.list.RcAdaptor2TitleIconCapsule
import ir.meldemex.govahinameplus.model.jsonClasses.CategoryExamJson
import ir.meldemex.govahinameplus.model.jsonClasses.MainExamTopicJson
import ir.meldemex.govahinameplus.model.jsonClasses.QuestionsPackJson
import timber.log.Timber
import ir.meldemex.govahinameplus.tools.dataTemplate.SingleLiveEvent
import ir.meldemex.govahinameplus.tools.getCommonMessage
import ir.meldemex.govahinameplus.tools.getConnectionError
import kotlinx.coroutines.launch

class ExamViewModel : ViewModel() {

    val mainExamItems = MutableLiveData<List<RcAdaptor2TitleIconCapsule>>()
    val categoryExamItems = MutableLiveData<List<RcAdaptor2TitleIconCapsule>>()
    val subcategoryExamItems = MutableLiveData<List<RcAdaptor1SimpleTileCapsule>>()
    val mainExamTopics = MutableLiveData<List<MainExamTopicJson>>()
    val subcategoryExamTopics = MutableLiveData<List<MainExamTopicJson>>()
    /**
     * Null means no pack for questionsId yet, either still loading or failed, so observers can
     * tell that apart from a loaded list.
     */
    val questionsPack = MutableLiveData<List<QuestionCapsule>?>()
    /**
     * -1 marks that no id has been chosen; the fetch sets the id before its request, and the
     * coroutine compares against it once the answer arrives.
     */
    var subcategoryId: Int = -1
    var questionsId: Int = -1
    /**
     * The class in each event tells observers which request failed.
     */
    val errorEvent = SingleLiveEvent<ResultEvent<*>>()

    fun fetchCategoryExamList() {
        Timber.d("fetchCategoryExamList")
        val old = categoryExamItems.value
        // Only a non-empty list blocks a new request, so an empty or null result is fetched again
        // on the next call.
        if (!old.isNullOrEmpty()) return

        viewModelScope.launch {
            val result = ApiClient.apiService.getCarComplementExams()
            when (result) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    errorEvent.value= ResultEvent(CategoryExamJson::class, result.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    errorEvent.value= ResultEvent(CategoryExamJson::class, result.body?:result.getConnectionError())
                }
                is ApiResult.Success -> {
                    // Null data leaves the LiveData as it was and emits no error.
                    result.data?.let { list ->
                        val items = list.map { item ->
                            RcAdaptor2TitleIconCapsule(
                                id = item.id,
                                image = ImageSource.UrlImage(item.picture_url),
                                title = item.category_name,
                                locked = false
                            )
                        }
                        categoryExamItems.value = items
                    }
                }
            }


        }
    }

    fun fetchMainExamList() {
        Timber.d("fetchMainExamList")
        val old = mainExamItems.value
        if (!old.isNullOrEmpty()) return

        viewModelScope.launch {
            val result = ApiClient.apiService.getMainExamTopics()
            when (result) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    errorEvent.value= ResultEvent(MainExamTopicJson::class, result.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    errorEvent.value= ResultEvent(MainExamTopicJson::class, result.body?:result.getConnectionError())
                }
                is ApiResult.Success -> {
                    result.data?.let { list ->
                        val items = list.map { item ->
                            RcAdaptor2TitleIconCapsule(
                                id = item.id,
                                image = ImageSource.UrlImage(item.picture_url),
                                title = item.category_name,
                                locked = item.isLock
                            )
                        }
                        mainExamItems.value = items
                        // The raw topics are kept beside the tiles because getTimeFromExam reads
                        // time_of_exam from them.
                        mainExamTopics.value = list
                    }
                }
            }


        }
    }

    fun fetchQuestionsList(id: Int) {
        Timber.d("fetchQuestionsList, questionsId= $id")
        // Skips only when a pack is already loaded for this same id; a null pack, from loading or
        // failure, triggers a new request even for the same id.
        if (questionsPack.value != null && this.questionsId == id) return
        // Clearing first stops the previous exam's questions from showing under the new id while
        // the request runs.
        questionsPack.value = null
        questionsId = id

        viewModelScope.launch {
            // questionsId still equals id here, because both are set on the main thread just
            // before launch.
            val result = ApiClient.apiService.getExamQuestions(questionsId)
            // An answer for an exam that is no longer the chosen one is dropped.
            if (questionsId != id) return@launch
            when (result) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    errorEvent.value= ResultEvent(QuestionsPackJson::class, result.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    errorEvent.value= ResultEvent(QuestionsPackJson::class, result.body?:result.getConnectionError())
                }
                is ApiResult.Success -> {
                    // Each question gets four options with ids 0 to 3 in option1 to option4 order;
                    // a server true_option of 3 becomes correctOptionId 2, the third option.
                    result.data?.let { list ->
                        val items = list.map { item ->
                            QuestionCapsule(
                                questionId = item.id,
                                image = item.picture_url.ifEmpty { null }?.let{ ImageSource.UrlImage(it) },
                                title = item.question_title,
                                options = listOf(
                                    OptionCapsule(
                                        optionId = 0,
                                        text = item.option1
                                    ),
                                    OptionCapsule(
                                        optionId = 1,
                                        text = item.option2
                                    ),
                                    OptionCapsule(
                                        optionId = 2,
                                        text = item.option3
                                    ),
                                    OptionCapsule(
                                        optionId = 3,
                                        text = item.option4
                                    )
                                ),
                                // server options are 1-based
                                correctOptionId = item.true_option - 1
                            )
                        }
                        questionsPack.value = items
                    }
                }
            }


        }
    }

    fun fetchSubcategoryExamList(id: Int) {
        Timber.d("fetchSubcategoryExamList")
        // Same per-id cache rule as the questions: a null list refetches even when the id is
        // unchanged.
        if (subcategoryExamItems.value != null && subcategoryId == id) return
        // Clearing first keeps the previous category's tiles from showing under the new id.
        subcategoryExamItems.value=null
        subcategoryId = id

        viewModelScope.launch {
            val result = ApiClient.apiService.getComplementExamTopics(subcategoryId)
            // An answer for a category that is no longer the chosen one is dropped.
            if (subcategoryId != id) return@launch
            when (result) {
                is ApiResult.NetworkError -> {
                    Timber.e("NetworkError")
                    // Tagged with the same class as main-topic errors, so observers cannot tell
                    // the two failures apart by tag.
                    errorEvent.value= ResultEvent(MainExamTopicJson::class, result.getCommonMessage())
                }
                is ApiResult.HttpError -> {
                    Timber.e("error: ${result.code} , body: ${result.body}")
                    errorEvent.value= ResultEvent(MainExamTopicJson::class, result.body?:result.getConnectionError())
                }
                is ApiResult.Success -> {
                    result.data?.let { list ->
                        val items = list.map { item ->
                            RcAdaptor1SimpleTileCapsule(
                                id = item.id,
                                title = item.category_name,
                                locked = item.isLock
                            )
                        }
                        subcategoryExamItems.value= items
                        // Kept apart from the main exams' topics, so each exam finds its own time.
                        subcategoryExamTopics.value = list
                    }
                }
            }


        }
    }

    /**
     * If the same id exists in both topic lists, the main topic's time wins because that list
     * comes first in the concatenation.
     */
    fun getTimeFromExam(): Int {
        Timber.d("getTimeFromExam")
        // This compares each main and complementary topic id with questionsId. It returns 0 when no
        // topics are loaded or none matches.
        return (mainExamTopics.value.orEmpty() + subcategoryExamTopics.value.orEmpty())
            .firstOrNull { it.id == questionsId }?.time_of_exam ?: 0
    }
}
