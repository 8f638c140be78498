/*
 * STAND-IN for the StaticAnalysis engine, which can't be had. It hands the page to axe-core
 * (axe.min.js, which the build puts before this file in static/StaticAnalysisScript.js) and turns
 * axe's results into the array of rules that the library reads.
 * The resource's lines are joined with no separator: use block comments only and end every
 * statement with a semicolon.
 */
var StaticAnalysis = {
  /* Level of a rule from its tags: experimental, best-practice, then its WCAG level. */
  level: function (tags) {
    if (tags.includes('experimental')) {
      return 'experimental';
    }
    if (tags.includes('best-practice')) {
      return 'best-practice';
    }
    for (var t of tags) {
      var m = /^wcag\d+(a{1,3})\b/.exec(t);
      if (m) {
        return m[1].toUpperCase();
      }
    }
    return 'best-practice';
  },

  /* Whether the configuration keeps a rule of that id and level. */
  keeps: function (cfg, ruleId, level) {
    if (level === 'experimental' && !cfg.includeExperimental) {
      return false;
    }
    if (level === 'best-practice' && !cfg.includeBestPractices) {
      return false;
    }
    if (/^A+$/.test(level) && level.length > cfg.level.length) {
      return false;
    }
    if (cfg.includeRules.length > 0 && !cfg.includeRules.includes(ruleId)) {
      return false;
    }
    return !cfg.excludeRules.includes(ruleId);
  },

  /* A short hex hash (FNV-1a, 32 bits) of the text. */
  fingerprint: function (text) {
    var h = 0x811c9dc5;
    for (var k = 0; k < text.length; k++) {
      h = Math.imul(h ^ text.charCodeAt(k), 0x01000193);
    }
    return (h >>> 0).toString(16).padStart(8, '0');
  },

  issue: function (ruleId, node, type) {
    var xpath = [].concat(node.xpath || []).join(' ');
    return {
      selector: [].concat(node.target).join(' '),
      unstableSelector: [].concat(node.ancestry || []).join(' '),
      type: type,
      xpath: xpath,
      snippet: node.html,
      fingerprint: StaticAnalysis.fingerprint(ruleId + xpath)
    };
  },

  analyze: async function (config) {
    var cfg = Object.assign({includeRules: [], excludeRules: [], includeBestPractices: true,
      includeExperimental: true, level: 'AAA', ignoreSelectors: []}, config || {});
    var options = {xpath: true, ancestry: true, rules: {}};
    if (cfg.includeExperimental) {
      axe.getRules(['experimental']).forEach(function (r) {
        options.rules[r.ruleId] = {enabled: true};
      });
    }
    var axeResults = await axe.run({exclude: cfg.ignoreSelectors}, options);

    var rules = {};
    var groups = {violations: 'violation', incomplete: 'incomplete', passes: 'passed', inapplicable: 'inapplicable'};
    Object.keys(groups).forEach(function (group) {
      axeResults[group].forEach(function (r) {
        var rule = rules[r.id] || (rules[r.id] = {axe: r, violation: [], incomplete: [], passed: [], inapplicable: []});
        rule[groups[group]] = rule[groups[group]].concat(r.nodes);
      });
    });

    var result = [];
    Object.keys(rules).forEach(function (ruleId) {
      var rule = rules[ruleId];
      var r = rule.axe;
      var level = StaticAnalysis.level(r.tags);
      if (!StaticAnalysis.keeps(cfg, ruleId, level)) {
        return;
      }
      var reviewed = rule.violation.length + rule.incomplete.length + rule.passed.length;
      var outcome = rule.violation.length > 0 ? 'failed'
        : rule.incomplete.length > 0 ? 'incomplete'
        : rule.passed.length > 0 ? 'passed' : 'inapplicable';
      result.push({
        ruleId: ruleId,
        level: level,
        outcome: outcome,
        description: r.help,
        display: r.description,
        errorMessage: rule.violation.length > 0 ? (rule.violation[0].failureSummary || '') : '',
        recommendation: r.helpUrl,
        areas: r.tags.filter(function (t) { return t.startsWith('cat.'); }).map(function (t) { return t.substring(4); }),
        count: {
          reviewed: reviewed,
          passed: rule.passed.length,
          violation: rule.violation.length,
          inapplicable: reviewed === 0 ? 1 : 0,
          incomplete: rule.incomplete.length
        },
        issues: rule.violation.map(function (n) { return StaticAnalysis.issue(ruleId, n, 'error'); })
          .concat(rule.incomplete.map(function (n) { return StaticAnalysis.issue(ruleId, n, 'warning'); }))
      });
    });
    return {result: result};
  }
};
