/*
 * The home page, full or short: the books of both testaments and, for the book picked, its
 * chapters. It calls the app through BibleJsInterface; the app calls androidOnLoad and
 * changeSetting.
 */
var shortNames = false;

function pad(number, width) {
	var text = String(number);
	while (text.length < width) {
		text = '0' + text;
	}
	return text;
}

function bookName(book) {
	var kind = shortNames ? 'Short' : '';
	return '<span class="zh">' + book.BookDisplayNames['zh' + kind] + '</span> <span class="en">'
		+ book.BookDisplayNames['en' + kind] + '</span>';
}

function showBooks(useShortNames) {
	shortNames = useShortNames;
	var lists = ['', ''];
	for (var i = 0; i < bibleStruc.books.length; i++) {
		var book = bibleStruc.books[i];
		lists[book.BookNo < 40 ? 0 : 1] += '<a class="Book" href="#" onclick="return showChapters(' + i + ')">'
			+ bookName(book) + '</a>';
	}
	document.body.innerHTML = '<div class="Toolbar">'
		+ '<a href="#" onclick="return showHistory()">History</a>'
		+ '<a href="#" onclick="return showBookmark()">Bookmarks</a>'
		+ '<a href="#" onclick="return showSearch()">Search</a></div>'
		+ '<div id="versions"></div>'
		+ '<div id="books">'
		+ '<a class="Testament" href="#" onclick="return toggleTestament(\'oldTestament\')">Old Testament</a>'
		+ '<div class="Books" id="oldTestament">' + lists[0] + '</div>'
		+ '<a class="Testament" href="#" onclick="return toggleTestament(\'newTestament\')">New Testament</a>'
		+ '<div class="Books" id="newTestament">' + lists[1] + '</div></div>'
		+ '<div id="chapters" style="display: none">'
		+ '<a class="Testament" href="#" onclick="return showBookList()" id="chapterTitle"></a>'
		+ '<div id="chapterList"></div></div>';
}

function showChapters(index) {
	var book = bibleStruc.books[index];
	var html = '';
	for (var chapter = 1; chapter <= book.ChaptersCount; chapter++) {
		html += '<a class="Chapter" href="#" onclick="return goToChapter(\'' + pad(book.BookNo, 2) + '_'
			+ pad(chapter, 3) + '\')">' + chapter + '</a>';
	}
	document.getElementById('chapterTitle').innerHTML = '&lt; ' + bookName(book);
	document.getElementById('chapterList').innerHTML = html;
	document.getElementById('books').style.display = 'none';
	document.getElementById('chapters').style.display = 'block';
	return false;
}

function showBookList() {
	document.getElementById('chapters').style.display = 'none';
	document.getElementById('books').style.display = 'block';
	if (window.BibleJsInterface) {
		BibleJsInterface.goBackBible();
	}
	return false;
}

function goToChapter(chapterId) {
	if (window.BibleJsInterface) {
		BibleJsInterface.goToChapter(chapterId);
	}
	return false;
}

function showHistory() {
	if (window.BibleJsInterface) {
		BibleJsInterface.showHistory();
	}
	return false;
}

function showBookmark() {
	if (window.BibleJsInterface) {
		BibleJsInterface.showBookmark();
	}
	return false;
}

function showSearch() {
	if (window.BibleJsInterface) {
		BibleJsInterface.showSearch();
	}
	return false;
}

/* Hides or shows a testament's books; the app keeps the choice. */
function toggleTestament(id) {
	var list = document.getElementById(id);
	var display = list.style.display == 'none' ? 'inline-block' : 'none';
	list.style.display = display;
	if (window.BibleJsInterface) {
		if (id == 'oldTestament') {
			BibleJsInterface.setOldTestamentDisplay(display);
		} else {
			BibleJsInterface.setNewTestamentDisplay(display);
		}
	}
	return false;
}

/* displayStyle is applied by styleSelected.css; it is given for the page's own use. */
function androidOnLoad(displayVersions, displayStyle, oldTestamentDisplay, newTestamentDisplay) {
	document.getElementById('oldTestament').style.display = oldTestamentDisplay;
	document.getElementById('newTestament').style.display = newTestamentDisplay;
	var versions = displayVersions ? displayVersions.split(',') : (typeof bibleVersions == 'undefined' ? [] : bibleVersions);
	document.getElementById('versions').innerHTML = versions.join(', ');
}

/* Shows the book names in the languages turned on, English when neither is. */
function changeSetting(isZh, isEn, style) {
	document.body.className = (isZh ? '' : 'hideZh ') + (isEn || !isZh ? '' : 'hideEn');
}
